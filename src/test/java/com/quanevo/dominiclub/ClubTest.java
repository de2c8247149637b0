/*
 * Robolectric tests of the club screen (DCActivity) as the game opens it, against a local
 * ClubServer. Each test starts the server and game, gives the club its start resources, install
 * bonus and invite link, opens the club and waits until it has loaded and sees a network. Most
 * outcomes are read from log lines, native calls under tag "game" and analytics under
 * "AnalyticsWrapper", counted by logged. Server replies arrive off the main thread, so waitFor
 * polls while running the main looper. Sign-up uses a fresh email each time, so counts start from
 * zero within a test.
 */
package com.quanevo.dominiclub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameTestBase;
import com.quanevo.dominiclub.auth.EmailAuthFirebaseActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import clubserver.ClubServer;
import kotlin.Unit;

/** The club as the game opens it, with the club server stand-in. */
public class ClubTest extends GameTestBase {
    /**
     * Static so StartClub can start the same setup; every startClub call replaces it with a newly
     * started server.
     */
    static ClubServer server;
    /**
     * Reassigned by tests that reopen the club, so helpers such as invite() read the newest
     * screen.
     */
    DCActivity club;

    /**
     * Order matters: the server is up before the game is built, and the club is initialised before
     * its start resources (20 coins), install bonus (3 crystals) and invite link are set.
     */
    static GameActivity startClub() throws Exception {
        server = ClubServer.start();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Helper.initDClub(game, "cc5", "Case 5");
        Helper.setStartRes("{\"COINS\":{\"FREE\":20}}");
        Helper.setBonusForInstall("{\"CRYSTALS\":{\"FREE\":3}}");
        Helper.setInviteOneLink("https://invite.example/cc5");
        return game;
    }

    /**
     * The progress bar going to GONE marks the first load as finished, so callers can read the
     * screen at once.
     */
    static DCActivity openClub() throws Exception {
        DCActivity opened = Robolectric.buildActivity(DCActivity.class).setup().get();
        waitFor(() -> opened.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return opened;
    }

    @Before
    public void setUp() throws Exception {
        startClub();
        // The club asks for the config on each refresh
        server.config.put("time_between_checks_ms", 0);
        club = openClub();
        // Else a sign-in failure tells of no connection
        waitFor(() -> Helper.isInternetAvailable(club));
    }

    @After
    public void tearDown() throws Exception {
        // Clears the maintenance flag that showsTheServiceDown sets on the server's config.
        server.config.put("the_service_is_down_for_maintance", false);
    }

    /**
     * Up to 600 tries of about 20 ms each, roughly twelve seconds plus looper work; the condition
     * is checked once more after the loop, so a timeout fails the test with an assertion.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); ++i) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Log lines (native calls: tag "game") */
    static long logged(String tag, String start) {
        // A prefix match, so "onRegistrationCallback" also counts "onRegistrationCallback 1 false"
        // and any other suffix.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(start)).count();
    }

    static void click(View root, int id) {
        // A click within a second of the last one is dropped
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        root.findViewById(id).performClick();
    }

    /**
     * The decor view spans the whole window, so ids inside fragments are found too.
     */
    View main() {
        return club.getWindow().getDecorView();
    }

    /**
     * The invite fragment is visible only while a player is signed in, as the tests assert.
     */
    View invite() {
        return club.findViewById(R.id.invite_friends_fragment);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sums one resource type over the club's own copy of the server resources; after sign-up that
     * gives 100 + 20 = 120 coins.
     */
    static int serverRes(GameRes.ResType type) throws Exception {
        return GameRes.Companion.getResTotalByType(new JSONObject(Helper.getServerResJSON()), type);
    }

    /**
     * Reads the balance from the server's record of the player, not from the club's copy, so it
     * reflects what the server stored.
     */
    static int coins(String uid) {
        return GameRes.Companion.getResTotalByType(server.player(uid).optJSONObject("resources"), GameRes.ResType.COINS);
    }

    /** The email screen, filled in and a button pressed */
    Activity emailScreen(String email, String password, int button) {
        // The button only queues a start for result; the email screen is then built from that
        // queued intent, since nothing launches it for the test.
        click(main(), R.id.loginBtnWithEmail);
        Activity screen = Robolectric.buildActivity(EmailAuthFirebaseActivity.class,
                shadowOf(club).getNextStartedActivityForResult().intent).setup().get();
        ((TextView) screen.findViewById(R.id.emailField)).setText(email);
        ((TextView) screen.findViewById(R.id.passwordField)).setText(password);
        screen.findViewById(button).performClick();
        // Runs the main looper so the press is handled; the screen is returned so callers can
        // check it stays open on failure.
        idle();
        return screen;
    }

    String byEmail(String email, int button) throws Exception {
        // Counting before and waiting for a rise lets this work after earlier logins in the same
        // test.
        long logins = logged("game", "onLoginCallback");
        emailScreen(email, "secret1", button);
        waitFor(() -> logged("game", "onLoginCallback") > logins);
        return email;
    }

    String signUp() throws Exception {
        // System.nanoTime gives a new address each call, so the server sees a new player each
        // sign-up.
        return byEmail("p" + System.nanoTime() + "@mail.example", R.id.signUpBtn);
    }

    /** A provider's sign-in screen, answered by the player. */
    void answerSignIn(int button, boolean ok) {
        click(main(), button);
        Intent intent = shadowOf(club).getNextStartedActivityForResult().intent;
        // On success the request intent itself is handed back as the result data; on cancel no
        // data comes back.
        shadowOf(club).receiveResult(intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? intent : null);
        idle();
    }

    @Test
    public void opensTheClubWithTheRegistrationBonus() {
        // Opening the club once makes exactly one init call to the game.
        assertEquals(1, logged("game", "onInitDCClub"));
        assertEquals("Get 100 coins for registration", text(main(), R.id.pos1TV));
        assertTrue(Helper.isResponseServerCPP(club));
        assertEquals(View.GONE, invite().getVisibility());
    }

    @Test
    public void signUpByEmailRegistersAndShowsTheClubInfo() throws Exception {
        String email = signUp();
        assertEquals(1, logged("game", "onRegistrationCallback 1 false"));
        assertEquals(1, logged("AnalyticsWrapper", "event Registration_user"));
        // Registration bonus, start balance, bonus for install
        assertEquals(120, serverRes(GameRes.ResType.COINS));
        assertEquals(3, serverRes(GameRes.ResType.CRYSTALS));
        assertEquals(email, new JSONObject(Helper.getUserInfoJsonString()).getString("email"));
        // The invite code has six characters.
        assertEquals(6, Helper.getInviteCode().length());
        assertEquals(View.VISIBLE, invite().getVisibility());
        assertEquals("Your ID: " + email, text(invite(), R.id.userEmail));
    }

    @Test
    public void signsInByEmailAndShowsAFailure() throws Exception {
        String email = signUp();
        click(invite(), R.id.logoutDebug);
        byEmail(email, R.id.signInBtn);
        // Signing back in to the same account does not register it again, so the prefix count
        // stays at one.
        assertEquals(1, logged("game", "onRegistrationCallback"));
        // A wrong password leaves the email screen open and shows the provider's reason in a
        // toast.
        assertFalse(emailScreen(email, "wrong1", R.id.signInBtn).isFinishing());
        assertEquals("Email sign-in failed.\nThe password is invalid.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesAnEmptyField() {
        // An empty password is refused with the bare failure message.
        assertFalse(emailScreen("p@mail.example", "", R.id.signUpBtn).isFinishing());
        assertEquals("Email sign-in failed.", ShadowToast.getTextOfLatestToast());
    }

    /** Cancelled, then a new player's, with the account's email */
    void logsIn(int button, String failure, int signInType, String email) throws Exception {
        // Cancelled first, then answered; one login callback is enough to wait for because the
        // account is new to this test.
        answerSignIn(button, false);
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        answerSignIn(button, true);
        waitFor(() -> logged("game", "onLoginCallback") == 1);
        // Sign-in types seen here: 1 for email, 2 for Facebook, 3 for Google.
        assertEquals(1, logged("game", "onRegistrationCallback " + signInType + " false"));
        assertEquals("Your ID: " + email, text(invite(), R.id.userEmail));
    }

    @Test
    public void logsInByFacebook() throws Exception {
        LoginManager.setAccount("fb" + System.nanoTime() + "@mail.example");
        logsIn(R.id.loginWithFacebookContainer, "Facebook sign-in failed.", 2, LoginManager.getAccount());
    }

    @Test
    public void logsInByGoogle() throws Exception {
        GoogleSignIn.setAccount("g" + System.nanoTime() + "@gmail.com");
        logsIn(R.id.loginWithGoogleContainer, "Google sign-in failed.\n12501: Sign in cancelled", 3, GoogleSignIn.getAccount());
    }

    @Test
    public void showsTheServiceDown() throws Exception {
        server.config.put("the_service_is_down_for_maintance", true);
        // The flag is read when the club loads, hence the reopen; the email login is then hidden
        // and the status message shown.
        club = openClub();
        assertEquals(View.GONE, club.findViewById(R.id.loginBtnWithEmail).getVisibility());
        assertEquals(View.VISIBLE, club.findViewById(R.id.statusMessage).getVisibility());
    }

    @Test
    public void logsOut() throws Exception {
        signUp();
        click(invite(), R.id.logoutDebug);
        // Logging out also reports the club as closed to the game.
        assertEquals(1, logged("game", "onDominiClubClosedCallback"));
        assertFalse(UserInfoHelper.Companion.isLoggedIn());
        assertEquals(View.GONE, invite().getVisibility());
    }

    @Test
    public void closes() {
        click(main(), R.id.closeBtn);
        assertEquals(1, logged("game", "onDominiClubClosedCallback"));
        assertTrue(club.isFinishing());
    }

    @Test
    public void opensThePrivacyPolicy() {
        click(main(), R.id.privacyPoliciyTV);
        assertEquals("https://club.example/privacy", shadowOf(club).getNextStartedActivity().getDataString());
    }

    @Test
    public void invitesFriends() throws Exception {
        signUp();
        click(invite(), R.id.inviteFriendsBtn);
        Intent chooser = shadowOf(club).getNextStartedActivity();
        // The share text combines the game name from startClub, the player's invite code and the
        // invite link set there.
        assertEquals("Play Case 5 with me! Enter my code " + Helper.getInviteCode() + ": https://invite.example/cc5",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, logged("AnalyticsWrapper", "event invite_friend"));
        // An app is picked
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Sending the chooser's result intent with a picked component logs a second invite event.
        picked.sendIntent(club, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("chat.example", "Chat")), null, null);
        idle();
        assertEquals(2, logged("AnalyticsWrapper", "event invite_friend"));
    }

    /** A signs up and out, B signs up and opens the code dialog: A's uid, code */
    String[] twoPlayers() throws Exception {
        // Returns the first player's uid and code, captured before logging out; the second player
        // is left signed in with the code dialog open.
        signUp();
        String[] inviter = {UserInfoHelper.Companion.getCrtUserId(), Helper.getInviteCode()};
        click(invite(), R.id.logoutDebug);
        signUp();
        click(invite(), R.id.enterPromocodeBtn);
        return inviter;
    }

    /** Enters a code and waits for the dialog's answer. */
    void enterCode(String code) throws Exception {
        ((TextView) invite().findViewById(R.id.textEditPromoCode)).setText(code);
        // Reset so getLatestDialog stays null until the answer's dialog appears, and the wait
        // below can't match an older one.
        ShadowDialog.reset();
        click(invite(), R.id.okPromoBtn);
        waitFor(() -> invite().findViewById(R.id.okPromoBtn).isEnabled() && ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void entersAnInviteCode() throws Exception {
        String code = twoPlayers()[1];
        View dialog = invite().findViewById(R.id.promocode_dialog);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        ((TextView) dialog.findViewById(R.id.textEditPromoCode)).setText("ab12");
        click(dialog, R.id.okPromoBtn);
        // Refused at once, without a call
        String invalid = "This invite code is not valid.";
        assertEquals(invalid, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A well-formed code that no player owns gets the same message.
        enterCode("ZZZZZZ");
        assertEquals(invalid, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The lowercase form is accepted, so codes are matched without regard to case.
        enterCode(code.toLowerCase());
        assertEquals(View.GONE, dialog.getVisibility());
        assertEquals("15", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.bonusValue));
        assertEquals(1, logged("AnalyticsWrapper", "event get_coins_friendlink"));
        assertTrue(Helper.isInviteCodeAlreadyUsed());
        String uid = UserInfoHelper.Companion.getCrtUserId();
        // 120 coins after sign-up plus the 15-coin bonus give 135 on the server.
        waitFor(() -> coins(uid) == 135);
        club = openClub();
        // Once a code is used, the button to enter one is hidden on reopening.
        assertEquals(View.GONE, invite().findViewById(R.id.enterPromocodeBtn).getVisibility());
    }

    @Test
    public void rewardsTheInviterOnRefresh() throws Exception {
        String[] inviter = twoPlayers();
        enterCode(inviter[1]);
        click(invite(), R.id.logoutDebug);
        // The inviter gets the reward on signing back in: 120 + 15 = 135 coins.
        byEmail(server.player(inviter[0]).getString("email"), R.id.signInBtn);
        waitFor(() -> logged("AnalyticsWrapper", "event get_coins_invite") == 1);
        waitFor(() -> coins(inviter[0]) == 135);
    }

    @Test
    public void addsAndTakesResources() throws Exception {
        // No player yet: still calls back
        Helper.addResCPP(club, "{\"COINS\":{\"FREE\":5}}");
        // Both calls answer at once here, since the counts are checked without waiting.
        Helper.subResCPP(club, "{\"COINS\":{\"FREE\":5}}");
        assertEquals(1, logged("game", "addResCallback"));
        assertEquals(1, logged("game", "subResCallback"));
        signUp();
        Helper.addResCPP(club, "{\"COINS\":{\"FREE\":5}}");
        waitFor(() -> logged("game", "addResCallback") == 2);
        // After sign-up, 120 + 5 - 25 leaves 100 coins, which the club's copy shows once the
        // update below has run.
        Helper.subResCPP(club, "{\"COINS\":{\"FREE\":25}}");
        waitFor(() -> logged("game", "subResCallback") == 2);
        Helper.updateDominiClubInfoCPP(club);
        waitFor(() -> logged("game", "onDominiClubInfoUpdatedInternal") == 1);
        assertEquals(100, serverRes(GameRes.ResType.COINS));
        // Bad JSON still calls back
        Helper.addResCPP(club, "five coins");
        Helper.subResCPP(club, "{");
        // Three of each: none-signed-in, signed-in and bad JSON.
        assertEquals(3, logged("game", "addResCallback"));
        assertEquals(3, logged("game", "subResCallback"));
    }

    @Test
    public void answersWhenTheServerFails() throws Exception {
        signUp();
        // Kept so the finally block can point the club back at the test server.
        String clubServer = System.getProperty("dominiclub.server");
        // Port 0 picks a free port; every path answers 200 with an HTML body.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        broken.start();
        // Takes connections and never answers
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Bodies that are no JSON: the update still ends, and the code gets an empty session
            System.setProperty("dominiclub.server", "http://localhost:" + broken.getAddress().getPort());
            Helper.updateDominiClubInfoCPP(club);
            waitFor(() -> logged("game", "onDominiClubInfoUpdatedInternal") == 1);
            // A one-element array lets the callback write a result the wait can read; null means
            // not yet called.
            String[] session = {null};
            Helper.staticFields.applyInviteCode(club, "ABCDEF", id -> { session[0] = id; return Unit.INSTANCE; });
            waitFor(() -> "".equals(session[0]));
            // No answer: the request times out and calls back
            System.setProperty("dominiclub.server", "http://localhost:" + silent.getLocalPort());
            Helper.addResCPP(club, "{\"COINS\":{\"FREE\":5}}");
            waitFor(() -> logged("game", "addResCallback") == 1);
        } finally {
            // Restored before the dispatcher count so later tests reach the test server again.
            System.setProperty("dominiclub.server", clubServer);
            broken.stop(0);
        }
        // One queue's dispatchers served every request
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void knowsWhetherTheInternetIsThere() throws Exception {
        // A null active network is how the shadow reports no connection.
        shadowOf((ConnectivityManager) club.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Helper.isInternetAvailable(club));
    }
}
