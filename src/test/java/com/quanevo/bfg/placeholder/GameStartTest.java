/*
 * Robolectric tests of GameActivity's startup and its first input. They cover window setup, the
 * notification channel, A/B-test and start analytics, and DMA and ROI set-up, which depends on
 * consent. They also check the readiness flags, start counting and the messages queued for the
 * game. Each test sets the consent status on UserMessagingPlatform before startGame. resetStatics
 * puts that status and the activity's static flags back after each test.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.quanevo.cc5.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GameStartTest extends GameTestBase {
    @After
    public void resetStatics() {
        // These statics outlive each activity, so every test starts with no more-games shown,
        // unlock state 0 and consent not required.
        GameActivity.m_bIsMoregamesShown = false;
        GameActivity.m_nUnlockState = 0;
        UserMessagingPlatform.setConsentStatus(ConsentInformation.ConsentStatus.NOT_REQUIRED);
    }

    @Test
    public void firstStartRunsTheWholePath() throws Exception {
        GameActivity activity = startGame();

        // The cutout mode joins the window's attributes; it doesn't replace them.
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0);
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("main_channel"));
        // Both keys of abtests_defaults, though the fetch fails offline.
        assertTrue(analyticsEvents().contains("AB_TEST_VALUE {AB_TEST_START_OFFER=A}"));
        assertTrue(analyticsEvents().contains("AB_TEST_VALUE {AB_TEST_TUTORIAL=short}"));
        // A first launch logs first_start and no failed_start.
        assertTrue(analyticsEvents().contains("first_start {}"));
        assertFalse(analyticsEvents().contains("failed_start {}"));
        // Outside the EEA: DMA and ROI start once consent is known.
        assertNotNull(App.getApp().getRoiBuilder());
        assertNotNull(App.getApp().getRoiBuilderAds());
        assertTrue(activity.mView.m_bAnalyticsReady);

        // With all three readiness flags set, the game view is shown, the progress bar is hidden
        // and the more-games offer is displayed.
        assertTrue(activity.mView.m_bPermissionReady);
        assertTrue(activity.mView.m_bObbResourceReady);
        assertEquals(View.VISIBLE, activity.mView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreGamesFrag).getVisibility());
        // The start counter in shared preferences goes from 0 to 1.
        assertEquals(1, GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartCountID, 0));
        // A first start queues no message for the game.
        assertTrue(messages(activity).isEmpty());

        // The more-games offer ends in the game.
        activity.findViewById(R.id.playBtn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.moreGamesFrag).getVisibility());
        assertTrue(activity.mView.m_bMoreGamesShown);
    }

    @Test
    public void nextStartReportsTheFailedStartAndTheStoredUnlockOnly() throws Exception {
        // Unlock state 2 saved in the first run is what the second start reports as message 1000.
        startGame().saveUnlockState(2);
        // Events up to here belong to the first start, so the later sublist holds only the second
        // start's events.
        int firstStarts = analyticsEvents().size();

        GameActivity activity = startGame();

        // The start-failed flag of the first launch is still set.
        assertTrue(analyticsEvents().subList(firstStarts, analyticsEvents().size()).contains("failed_start {}"));
        // first_start stays a once-only event across both starts.
        assertEquals(1, analyticsEvents().stream().filter(e -> e.startsWith("first_start ")).count());
        assertEquals(2, GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartCountID, 0));
        assertEquals("[1000 2]", messages(activity).toString());
    }

    @Test
    public void consentInsideTheEea() throws Exception {
        UserMessagingPlatform.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        startGame();
        assertTrue(analyticsEvents().contains("window_GDPR_EU {}"));
        assertNotNull(App.getApp().getRoiBuilder());
    }

    @Test
    public void consentStillRequiredStartsNoDmaNorRoi() throws Exception {
        // With consent still required, neither ROI nor analytics become ready.
        UserMessagingPlatform.setConsentStatus(ConsentInformation.ConsentStatus.REQUIRED);
        GameActivity activity = startGame();
        assertTrue(analyticsEvents().contains("window_GDPR_not_showing {}"));
        assertNull(App.getApp().getRoiBuilder());
        assertFalse(activity.mView.m_bAnalyticsReady);
    }

    @Test
    public void lifecycleKeysAndBackReachTheGame() throws Exception {
        // Built directly rather than through startGame, since only lifecycle and input are
        // checked.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        controller.pause();
        assertTrue(activity.mView.m_bPaused);
        // Resume clears the paused flag; the window focus change sets the focus flag.
        controller.resume().windowFocusChanged(true);
        assertFalse(activity.mView.m_bPaused);
        assertTrue(activity.mView.m_bHasFocus);

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        activity.onKeyDown(KeyEvent.KEYCODE_A, down);
        // A letter key reaches the game's input queue but MENU does not: one pop returns the A
        // event, and the next finds the queue empty.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(down, activity.mView.m_GameInputProcessor.popKeyEvent());
        assertNull(activity.mView.m_GameInputProcessor.popKeyEvent());

        // A full back press, down then up, becomes message 1001 for the game and does not finish
        // the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("[1001]", messages(activity).toString());
        assertFalse(activity.isFinishing());
    }
}
