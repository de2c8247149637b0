/*
 * Robolectric tests of how the game gets its assets and how its ad, rating and store calls behave,
 * each driving the app through JProxy and a started GameActivity. Asset tests switch ObbProvider's
 * static provider type and follow the download screen through simulated Play Core session
 * broadcasts. Ad tests click the dialogs the ad calls show and read the game messages they leave.
 * Store tests read the URI of each activity started. reset restores the static provider type and
 * closes the download screen after every test.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.quanevo.bfg.placeholder.PlayAssetDelivery.PlayAssetDeliveryUI;
import com.quanevo.bfg.placeholder.UI.TryAnotherGames;
import com.quanevo.cc5.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AssetsAdsOffersTest extends GameTestBase {
    /**
     * Shadow of the single application, used to pop started activities in order and to switch on
     * activity resolution checks.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @After
    public void reset() throws InterruptedException {
        // The provider type is a static field, so without this it would carry into the next test.
        ObbProvider.m_ObbProviderType = ObbProvider.ObbProviderType.INTERNAL_APK;
        // Closes any download screen left open and lets its timer run once, so nothing from this
        // test reaches the next.
        PlayAssetDeliveryUI.Companion.hide();
        tick();
    }

    /** Lets the download screen's timer run once. */
    private static void tick() throws InterruptedException {
        // Sleeps 700 ms of real time, then runs whatever the main looper has queued by then.
        Thread.sleep(700);
        idle();
    }

    private String nextUrl() {
        Intent intent = app.getNextStartedActivity();
        // Null when nothing more was started; otherwise the intent's data as text, which is the
        // string "null" for an intent without data.
        return intent == null ? null : String.valueOf(intent.getData());
    }

    private TextView downloadScreen(int id) {
        Intent intent = app.getNextStartedActivity();
        // Fails unless the next started activity is the download screen; the activity is then
        // built from that same intent so it sees its extras.
        assertEquals(PlayAssetDeliveryUI.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayAssetDeliveryUI.class, intent).setup().get().findViewById(id);
    }

    private void handleUrls(String scheme) {
        // Registers a made-up browser activity for ACTION_VIEW with this scheme, so that with
        // activity checks on, an intent for such a URL resolves and is recorded as started.
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is closed, which lets a test prove that
        // a call showed nothing.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The store's session update for the game's pack, which Play Core's own receiver turns into onStateUpdate. */
    private static void sessionUpdate(int status, long bytesDownloaded, PendingIntent confirmation) throws InterruptedException {
        Bundle state = new Bundle();
        // Every per-pack key carries the pack name after a colon, and the total is fixed at 200
        // bytes, so 90 bytes downloaded reads as 45%.
        state.putStringArrayList("pack_names", new ArrayList<>(Arrays.asList("game_assets")));
        state.putInt("status:game_assets", status);
        state.putLong("bytes_downloaded:game_assets", bytesDownloaded);
        state.putLong("total_bytes_to_download:game_assets", 200);
        state.putParcelable("confirmation_intent", confirmation);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.play.core.assetpacks.receiver.ACTION_SESSION_UPDATE")
                .putExtra("com.google.android.play.core.assetpacks.receiver.EXTRA_SESSION_STATE", state));
        // The receiver hands the state on from Play Core's own thread; then the screen's timer shows it.
        idle();
        tick();
        tick();
    }

    /** One test only: Play Core keeps the files folder of the first test that asks it. */
    @Test
    public void assetPackDownloadShowsProgressThenTheGameGetsItsPath() throws Exception {
        // The provider type has to be set before the game starts, since it decides which asset
        // path startup takes.
        ObbProvider.m_ObbProviderType = ObbProvider.ObbProviderType.GOOGLE_PLAY_ASSET_DELIVERY;
        GameActivity activity = startGame();
        TextView message = downloadScreen(R.id.statusMessage);
        tick();
        // Before any session update arrives, the screen shows the text for an unreachable store.
        assertTrue(message.getText().toString().contains("Play Store app is either not installed"));
        sessionUpdate(AssetPackStatus.DOWNLOADING, 90, null);
        // 90 of 200 bytes: 90 * 100 / 200 = 45, shown as "45%".
        assertEquals("45%", ((TextView) message.getRootView().findViewById(R.id.etPercent)).getText().toString());
        assertEquals("Downloading assets", message.getText().toString());
        assertFalse(activity.mView.m_bObbResourceReady);
        // On a cellular network the store asks the player through Play Core's dialog.
        app.checkActivities(true);
        // WAITING_FOR_WIFI together with a confirmation intent is the state that opens Play Core's
        // confirmation dialog.
        sessionUpdate(AssetPackStatus.WAITING_FOR_WIFI, 90, PendingIntent.getActivity(activity, 0, new Intent("confirm"), PendingIntent.FLAG_IMMUTABLE));
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        sessionUpdate(AssetPackStatus.COMPLETED, 200, null);
        assertTrue(activity.mView.m_bObbResourceReady);
        // Installed, the pack's folder is the game's path, and the next start goes straight on.
        File assets = new File(activity.getFilesDir(), "assetpacks/game_assets/54/1/assets");
        assertTrue(assets.mkdirs());
        assertEquals(assets.getCanonicalPath(), JProxy.getExternalResourcesPathMainObb());
        // Clearing the flag and granting permission again acts as a later start: the installed
        // pack makes the resource ready with no new download screen.
        activity.mView.m_bObbResourceReady = false;
        tick();
        activity.permissionIsGranted();
        assertTrue(activity.mView.m_bObbResourceReady);
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void obbFilePresentGoesStraightToTheGame() throws Exception {
        ObbProvider.m_ObbProviderType = ObbProvider.ObbProviderType.GOOGLE;
        File obb = new File(JProxy.getExternalResourcesPathMainObb());
        // The OBB file must exist at the looked-up path before the game starts, so that startup
        // finds it and never opens the download screen.
        assertTrue(obb.getParentFile().mkdirs() && obb.createNewFile());
        assertTrue(startGame().mView.m_bObbResourceReady);
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void obbDownloadMeetsTheRefusedLicence() throws Exception {
        ObbProvider.m_ObbProviderType = ObbProvider.ObbProviderType.GOOGLE;
        GameActivity activity = startGame();
        TextView message = downloadScreen(R.id.statusMessage);
        tick();
        // In the test environment the licence check refuses, so the screen shows the unlicensed
        // message and the resource stays not ready.
        assertEquals(activity.getString(R.string.obb_download_unlicensed), message.getText().toString());
        assertFalse(activity.mView.m_bObbResourceReady);
    }

    @Test
    public void adsAreShownAndTheirOutcomeReachesTheGame() throws Exception {
        GameActivity activity = startGame();
        // Drains the messages left by startup, so only the ad outcomes are compared below.
        messages(activity);
        JProxy.showVideoAds("rewarded-1");
        idle();
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JProxy.showVideoAds("rewarded-2");
        idle();
        shownDialog().onBackPressed();
        JProxy.showInterstitialAds("interstitial-1");
        idle();
        shownDialog().dismiss();
        JProxy.showInterstitialAds();
        idle();
        shownDialog().dismiss();
        // The network refuses a request without an ad unit.
        JProxy.showVideoAds("");
        JProxy.showInterstitialAds("");
        idle();
        // Each outcome is message 7000, then 1 or 0, then the ad unit. 1 comes from the positive
        // click and from dismissed interstitials; 0 comes from back-press and from refused
        // requests. The call with no unit uses the unit from resources, and an empty unit leaves a
        // trailing space.
        assertEquals("[7000 1 rewarded-1, 7000 0 rewarded-2, 7000 1 interstitial-1, 7000 1 " + activity.getString(R.string.interstitial_ads_id)
                + ", 7000 0 , 7000 0 ]", messages(activity).toString());
    }

    @Test
    public void rateDialogRateOpensTheStoreAndStopsTheDialog() throws Exception {
        startGame();
        JProxy.rateDialog();
        idle();
        // The neutral button leaves the app not rated, so the dialog can come back.
        shownDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(JProxy.isAppRated());
        JProxy.rateDialog();
        idle();
        // The positive button opens the store's market URI for this package and marks the app
        // rated, after which rateDialog shows nothing.
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.quanevo.cc5", nextUrl());
        assertTrue(JProxy.isAppRated());
        JProxy.rateDialog();
        idle();
        assertNull(shownDialog());
    }

    @Test
    public void neverStopsTheRateDialog() throws Exception {
        startGame();
        JProxy.rateDialog();
        idle();
        // The negative button also marks the app rated, but it opens nothing.
        shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(JProxy.isAppRated());
        JProxy.rateDialog();
        idle();
        assertNull(shownDialog());
        assertNull(nextUrl());
    }

    @Test
    public void rateGameFallsBackToTheWebPage() throws Exception {
        startGame();
        // With activity checks on, nothing handles market: URIs, so rateGame falls back to the
        // https store page, which the browser registered by handleUrls resolves.
        app.checkActivities(true);
        handleUrls("https");
        JProxy.rateGame();
        assertEquals("https://play.google.com/store/apps/details?id=com.quanevo.cc5", nextUrl());
    }

    @Test
    public void acceptAdsOfferOpensItsPage() throws Exception {
        startGame();
        // Offers 1 to 3 each return the URL they open, which must equal the data of the next
        // started intent.
        for (int offer = 1; offer <= 3; ++offer)
            assertEquals(JProxy.acceptAdsOffer(offer), nextUrl());
        // Offer 4 returns an empty string and starts the try-another-games screen instead; that
        // screen's button leads to the developer page.
        assertEquals("", JProxy.acceptAdsOffer(4));
        idle();
        Intent intent = app.getNextStartedActivity();
        assertEquals(TryAnotherGames.class.getName(), intent.getComponent().getClassName());
        TryAnotherGames offer = Robolectric.buildActivity(TryAnotherGames.class, intent).setup().get();
        offer.findViewById(R.id.moreGamesBtn).performClick();
        assertEquals("market://dev?id=DEVELOPER_ID", nextUrl());
        // Offer 5 returns empty and starts nothing.
        assertEquals("", JProxy.acceptAdsOffer(5));
        idle();
        assertNull(nextUrl());
    }

    @Test
    public void storePagesOpenOnlyWhenSomethingHandlesThem() throws Exception {
        startGame();
        // Without activity checks every start is recorded: showMoreGames uses the https developer
        // page and showDominiAppPage the market URI.
        JProxy.showMoreGames("");
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", nextUrl());
        JProxy.showDominiAppPage("");
        assertEquals("market://dev?id=DEVELOPER_ID", nextUrl());
        // With checks on and no handler for either scheme, both calls start nothing.
        app.checkActivities(true);
        JProxy.showMoreGames("");
        JProxy.showDominiAppPage("");
        assertNull(nextUrl());
    }
}
