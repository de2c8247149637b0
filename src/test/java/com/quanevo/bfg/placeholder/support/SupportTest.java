/*
 * Robolectric tests for the game's support flow. ZendeskManager.show writes the game's parameters
 * as JSON beside the save profile and starts ZendeskActivity, whose buttons open the help,
 * article, request-list, messaging and request screens. The same screen asks for a name and email
 * on first use, before it shows its menu. Other tests cover the portal sign-in and the alarm that
 * stopping the game schedules. The Zendesk identity and ZendeskManager's two path fields outlive a
 * test, so tearDown clears them, and nextScreen consumes started activities one per call in start
 * order.
 */
package com.quanevo.bfg.placeholder.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameTestBase;
import com.quanevo.bfg.placeholder.support.Zendesk.Global;
import com.quanevo.bfg.placeholder.support.Zendesk.ZendeskManager;
import com.quanevo.bfg.placeholder.support.Zendesk.model.UserProfile;
import com.quanevo.bfg.placeholder.support.Zendesk.ui.ZendeskActivity;
import com.quanevo.cc5.R;
import com.zoho.desk.asap.ZDPortalHome;
import com.zoho.desk.asap.ZohoDeskPortalSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.messaging.MessagingActivity;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.ViewArticleActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

public class SupportTest extends GameTestBase {
    @Rule
    public TemporaryFolder m_Folder = new TemporaryFolder();

    /**
     * Zendesk.INSTANCE and ZendeskManager.getInstance() are process-wide, so without this reset
     * one test's identity or paths would reach the next; firstUse depends on starting with no
     * identity.
     */
    @After
    public void tearDown() {
        Zendesk.INSTANCE.setIdentity(null);
        ZendeskManager.getInstance().saveProfilePath = null;
        ZendeskManager.getInstance().jsonParamsPath = null;
    }

    /**
     * Takes the oldest activity start still queued on the application's shadow and removes it, so
     * calls must match starts in order; with nothing queued the chain fails on a null intent.
     */
    private static String nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showWritesInfoBesideTheSaveProfileAndOpensSupport() throws Exception {
        startGame();
        // Creating then deleting the file fixes the exact path show is expected to write to, while
        // starting with no file there.
        File info = m_Folder.newFile("info.json");
        info.delete();
        // Malformed JSON writes no info file but still opens the support screen, as the two
        // asserts after it check.
        ZendeskManager.show("{bad", new File(m_Folder.getRoot(), "profile.sav").getPath());
        assertFalse(info.exists());
        assertEquals(ZendeskActivity.class.getName(), nextScreen());

        // Valid JSON keeps the caller's keys (Level 7 read back below) and gains the game's own
        // details beside them.
        ZendeskManager.show("{\"Level\":7}", new File(m_Folder.getRoot(), "profile.sav").getPath());
        JSONObject params = new JSONObject(new String(Files.readAllBytes(info.toPath())));
        assertEquals(7, params.getInt("Level"));
        assertEquals("Case 5", params.getString("Game_Name"));
        // Only presence is checked for these, since their values come from the device and build
        // the test runs on.
        for (String key : new String[] {"Device", "OS_Version", "AppID", "Game_Version", "TargetPlatformSDK", "Resolution"})
            assertTrue(key, params.has(key));
        assertEquals(ZendeskActivity.class.getName(), nextScreen());
    }

    @Test
    public void eachChoiceReachesItsScreen() throws Exception {
        GameActivity game = startGame();
        // A stored name and email take the screen past the first-use form that the identity test
        // covers.
        Global.getStorage(game).setUserProfile(new UserProfile("Ann", "ann@example.com"));
        String save = new File(m_Folder.getRoot(), "profile.sav").getPath();
        // show sets the save path that the request button later attaches; the next line drops the
        // ZendeskActivity start it queues, so the loop sees only the buttons' starts.
        ZendeskManager.show("{}", save);
        nextScreen();
        // The activity is built fresh rather than from show's intent; only its views and click
        // handlers are used.
        ZendeskActivity support = Robolectric.setupActivity(ZendeskActivity.class);
        // The two arrays are parallel: choices[i] is expected to start screens[i].
        int[] choices = {R.id.zendesk_help_center, R.id.zendesk_article, R.id.zendesk_request_list, R.id.zendesk_messaging};
        Class<?>[] screens = {HelpCenterActivity.class, ViewArticleActivity.class, RequestListActivity.class, MessagingActivity.class};
        for (int i = 0; i < choices.length; ++i) {
            support.findViewById(choices[i]).performClick();
            assertEquals(screens[i].getName(), nextScreen());
        }

        // The request button carries extras, so its intent is kept whole instead of going through
        // nextScreen.
        support.findViewById(R.id.zendesk_request).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), request.getComponent().getClassName());
        // The subject is the OS version from the game, one space, then the package name.
        assertEquals(game.getVersionOS() + " com.quanevo.cc5", request.getStringExtra("subject"));
        assertEquals(Collections.singletonList("0: Case 5"), request.getStringArrayListExtra("customFields"));
        // The single attachment is the save path given to show above, which is why that path was
        // kept in save.
        assertEquals(Collections.singletonList(save), request.getStringArrayListExtra("attachments"));
    }

    @Test
    public void firstUseAsksNameAndEmailThenSetsTheIdentity() throws Exception {
        GameActivity game = startGame();
        // Null here relies on tearDown having cleared any earlier test's identity.
        assertNull(Zendesk.INSTANCE.getIdentity());
        ZendeskActivity support = Robolectric.setupActivity(ZendeskActivity.class);
        assertEquals(View.GONE, support.findViewById(R.id.zendesk_menu).getVisibility());
        ((EditText) support.findViewById(R.id.zendesk_name)).setText("Ann");
        // A name without an email is not stored: the profile name stays empty and the menu stays
        // hidden.
        support.findViewById(R.id.zendesk_save).performClick();
        assertEquals("", Global.getStorage(game).getUserProfile().getName());
        assertEquals(View.GONE, support.findViewById(R.id.zendesk_menu).getVisibility());

        ((EditText) support.findViewById(R.id.zendesk_email)).setText("ann@example.com");
        // With both fields filled, saving shows the menu and sets an anonymous identity holding
        // the two values.
        support.findViewById(R.id.zendesk_save).performClick();
        assertEquals(View.VISIBLE, support.findViewById(R.id.zendesk_menu).getVisibility());
        AnonymousIdentity identity = (AnonymousIdentity) Zendesk.INSTANCE.getIdentity();
        assertEquals("Ann", identity.getName());
        assertEquals("ann@example.com", identity.getEmail());
    }

    @Test
    public void showZohodeskSignsThePlayerInAndOpensThePortal() throws Exception {
        GameActivity game = startGame();
        game.showZohodesk();
        assertTrue(ZohoDeskPortalSDK.getInstance(game).isUserSignedIn());
        assertEquals(ZDPortalHome.class.getName(), nextScreen());
    }

    @Test
    public void leavingTheGameSchedulesTheNotificationAndComingBackCancelsIt() throws Exception {
        // A controller, unlike startGame, lets the test drive pause, stop and start itself.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Polls up to 200 times with 50 ms sleeps, about ten seconds, running the main looper
        // between checks; the test carries on even if the billing service is still null.
        for (int i = 0; i < 200 && game.get().getBillingService() == null; ++i) {
            idle();
            Thread.sleep(50);
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE));
        // Leaving goes through pause then stop, the order Android uses; the stop is what leaves an
        // alarm scheduled.
        game.pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is fired directly instead of advancing the clock to its trigger time.
        alarms.fireAlarm(alarm);
        // Runs the main looper so the fired alarm's work posts its notification before it is read.
        idle();
        Notification notification = shadowOf((NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("main_channel", notification.getChannelId());
        assertEquals(game.get().getString(R.string.notification_message), notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent leads to the support screen.
        assertEquals(ZendeskActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Starting again clears the pending alarm, so none remains scheduled.
        game.start();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
