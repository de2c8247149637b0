/*
 * Hosts the game's Android activity. It shows a progress bar and builds the game view, then waits
 * for the abtestsClass.staticFields.initClass callback before it creates billing, video ads,
 * notifications, consent handling and the OBB or asset-delivery path. Lifecycle callbacks are
 * forwarded to an ActivityObservable whose observers are added in createMainGame, while purchase
 * results, unlock state and quit requests go to the game through GameNativeMsgProcessor. Counters
 * and unlock state live in activity-private SharedPreferences, exposed through static fields next
 * to the static activity instance and unlock state. Store, rating, support and mail actions start
 * intents, and a background task reports the advertising ID to a server.
 */
package com.quanevo.bfg.placeholder;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;

import com.quanevo.abtests.abtestsClass;
import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.AppAnalytics.Events.FailedStartEvent;
import com.quanevo.analytics.AppAnalytics.Events.FirstStartDeviceInfoEvent;
import com.quanevo.analytics.AppAnalytics.Events.FirstStartEvent;
import com.quanevo.analytics.AppAnalytics.Events.gdpr.GDPRWindowEvent;
import com.quanevo.bfg.placeholder.PlayAssetDelivery.PlayAssetDeliveryService;
import com.quanevo.bfg.placeholder.PlayAssetDelivery.PlayAssetDeliveryUI;
import com.quanevo.bfg.placeholder.UI.RateDialogFactory;
import com.quanevo.bfg.placeholder.UI.TryAnotherGames;
import com.quanevo.bfg.placeholder.billing.ActivityObservable;
import com.quanevo.bfg.placeholder.billing.BillingService;
import com.quanevo.bfg.placeholder.billing.StoreItem;
import com.quanevo.bfg.placeholder.downloader.GooglePlayObbDownloaderClient;
import com.quanevo.bfg.placeholder.notifications.NotificationsScheduler;
import com.quanevo.bfg.placeholder.server.RequestToServer;
import com.quanevo.bfg.placeholder.support.Zendesk.ZendeskManager;
import com.quanevo.bfg.placeholder.support.Zendesk.ui.ZendeskActivity;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager;
import com.quanevo.bfg.placeholder.videoAds.VideoAdsManager;
import com.quanevo.cc5.R;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GameActivity extends FragmentActivity {
    private static final String LOG_TAG = "GameActivity";
    /**
     * Set in onCreate and read through getGameActivity by code that has no Context. It is null
     * until the first onCreate and is replaced by each newly created instance.
     */
    protected static GameActivity gameActivity = null;

    private RelativeLayout progressBarLayout;

    /**
     * Integer codes held in m_nUnlockState. The same numbers are stored under the package name
     * plus ".unlock" and are sent to the game as the text of MSG_UNLOCK_STATE.
     */
    class GameUnlockState
    {
        public static final int NONE   = 0;
        public static final int PLAY_WITH_ADS = 1;
        public static final int COLLECTORS_EDITION   = 2;
        public static final int DELUXE_EDITION   = 3;
    }

    /**
     * Static, so it keeps its value when the activity is recreated within one process. Once it is
     * true, onObbResourceReady skips the more-games fragment and only sets the view flag.
     */
    public static boolean m_bIsMoregamesShown = false;
    /**
     * Shared by nativeCheckPurchase, loadUnlockState, saveUnlockState and deUnlockGame. Of these,
     * only nativeCheckPurchase moves it away from NONE from a purchase result.
     */
    public static int m_nUnlockState = GameUnlockState.NONE;
    /**
     * A separate "activity_pref" file, used in this class only for the first-run flag that ExiGame
     * clears.
     */
    protected SharedPreferences prefs = null;
    protected BillingService m_BillingService;
    protected PlayAssetDeliveryService mPlayAssetDeliveryService;
    protected VideoAdsManager m_VideoAdsManager;
    protected ActivityObservable m_Observable;
    public GameNativeMsgProcessor m_GameNativeMsgProcessor;
    protected ViewGroup mLayout;

    private static final int PERMISSION_REQUEST_CODE = 1;

    private static final int REQUEST_READ_WRITE = 200;
    protected GooglePlayObbDownloaderClient mObbDownloader;
    private RateDialogFactory m_RateDialogFactory;
    private FragmentContainerView m_moreGamesFrag;

    public Permission mPermissions;

    /**
     * Activity-scoped preferences from getPreferences, holding the start and failed-start
     * counters, the rate and purchase counts and the product unlock keys. The field is static so
     * other classes can read them, and it is reassigned on every onCreate.
     */
    public static SharedPreferences m_SharedPreferences;
    public static final String m_StartCountID = "startcount";
    private static final String m_FirstRunID = "firstrun";
    public static final String m_StartFailed = "starfailed";
    public static final String m_MoreGamesUpdated_at = "MoreGamesUpdated_at";
    public static final String m_IsMoreGamesCacheReady = "IsMoreGamesCacheReady";
    public static final String m_PurchaseCount = "purchase_count";
    public static final String m_RateCount = "rate_count";

    public GameView mView;
    public Bundle m_SaveBundle;
    private ConsentInformation consentInformation;
    private int consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;

    /**
     * Guards initializeMobileAdsSdk, which can be reached both from the consent callback and
     * directly from RequestConsent; getAndSet lets only the first caller through.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    Handler commandHandler = new CommandHandler();

    public static GameActivity getGameActivity() {
        return gameActivity;
    };

    public final String TAG = getClass().getSimpleName();
    public String getGameName() {
        return "Case 5";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(LOG_TAG, "onCreate");
        m_SaveBundle = savedInstanceState;
        // Both preference objects are assigned first, because the failed-start check below and
        // createMainGame read them.
        prefs = getSharedPreferences("activity_pref", MODE_PRIVATE);
        m_SharedPreferences = getPreferences(MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        // Must be set before the failed-start event below, which gets the instance through
        // getGameActivity.
        GameActivity.gameActivity = this;
        App.getApp().initAnalyticsSystem(this);

        setContentView(R.layout.main_activity);

        progressBarLayout = findViewById(R.id.progressBar);
        showProgressBar();
        m_moreGamesFrag = findViewById(R.id.moreGamesFrag);

        mView = findViewById(R.id.glSurfaceView);

        // Detects a failed start across launches. The value is written as 1 right after this
        // check, so if it is still above zero at the next onCreate, the earlier start never reset
        // it and FailedStartEvent is sent.
        if (m_SharedPreferences.getInt(m_StartFailed, 0)>0 )
        {
            FailedStartEvent fse =new FailedStartEvent(getGameActivity());
            fse.sendEvent();
        }
        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(m_StartFailed, 1);
        editor.apply();

        // Created here rather than in createMainGame because onStart, onResume and the other hooks
        // call it unconditionally and can run before the abtests callback fires. Until that
        // callback runs, it has no observers.
        m_Observable = new ActivityObservable(this);
        m_GameNativeMsgProcessor = new GameNativeMsgProcessor();

        mPermissions = new Permission(this);


        // On Android 9 and later the window is laid out into the display cutout along the short
        // edges, so the game surface also covers the notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // The view gets the same processor that this activity pushes purchase, unlock and quit
        // messages into.
        mView.SetGameNativeMsgProcessor(m_GameNativeMsgProcessor);
        mLayout = findViewById(R.id.mLayout);

        // Fetches the advertising ID off the main thread; GetGAIDTask decides which results are
        // reported.
        new GetGAIDTask().execute();

        AnalyticsWrapper.activityIsReady(this);
        AnalyticsWrapper.requestDeepLink(this);

        // Most setup waits for this callback. createMainGame adds the lifecycle observers and
        // requests consent, permissionIsGranted starts the expansion-file path, and only then is
        // the progress bar shown earlier in onCreate hidden.
        abtestsClass.staticFields.initClass(this,()->{

            createMainGame();
            permissionIsGranted();
            hideProgressBar();

            return null;
        });

        ZendeskManager.getInstance().init();
    }

    /**
     * Called once the more-games screen is finished. The static flag keeps the fragment hidden on
     * later onObbResourceReady calls, and the view is flagged directly.
     */
    public void runGameAfterMoreGamesIsShown() {
        m_bIsMoregamesShown = true;
        m_moreGamesFrag.setVisibility(View.GONE);
        mView.setMoreGamesShownFlag();
    }



    /**
     * Observers are added before m_Observable.onCreate so each of them receives that call, and
     * loadUnlockState then pushes any saved unlock to the game. The start count grows on every
     * run, so the first-start events fire only when it moves from 0 to 1, as after a fresh install
     * or cleared app data.
     */
    void createMainGame() {
        m_RateDialogFactory = new RateDialogFactory();
        m_BillingService = new BillingService(this);
        m_Observable.addObserver(m_BillingService);
        m_VideoAdsManager = new VideoAdsManager();
        m_Observable.addObserver(m_VideoAdsManager);
        m_Observable.addObserver(new NotificationsScheduler());
        m_Observable.onCreate();
        loadUnlockState();
        int nStartCount = m_SharedPreferences.getInt(m_StartCountID, 0) + 1;
        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(m_StartCountID, nStartCount);
        editor.apply();


        RequestConsent();

        if(1 == nStartCount) {
            FirstStartEvent fse =new FirstStartEvent(getGameActivity());
            fse.sendEvent();
            FirstStartDeviceInfoEvent dse =new FirstStartDeviceInfoEvent(getGameActivity());
            dse.sendEvent();
        }
    }

    /**
     * Requests fresh consent information and, on success, shows the consent form only if one is
     * required. The resulting status picks what starts: NOT_REQUIRED calls initDMASystem(false)
     * and initROI360System, OBTAINED calls initDMASystem(true) and initROI360System and logs the
     * EU window event, and REQUIRED logs that no window was shown.
     */
    private void RequestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(GameActivity.this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                 ()-> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, e -> {
                            if (e != null) {
                                // Consent gathering failed.
                                Log.w(TAG, String.format("%s: %s",
                                        e.getErrorCode(),
                                        e.getMessage()));

                                new GDPRWindowEvent("window_GDPR_error", this).sendEvent();
                            }
                             // Cached for the delayed agreed events in initializeMobileAdsSdk,
                             // which read this field ten seconds after ads start.
                             consentStatus = consentInformation.getConsentStatus();
                             Log.d(TAG, "GDPR status: "+consentStatus);
                             if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                                 App.getApp().initDMASystem(false);
                                 App.getApp().initROI360System();
                             } else if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                 App.getApp().initDMASystem(true);
                                 App.getApp().initROI360System();
                                 new GDPRWindowEvent("window_GDPR_EU", this).sendEvent(this);
                             } else if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                 new GDPRWindowEvent("window_GDPR_not_showing", this).sendEvent();
                             }

                            // Consent has been gathered.
                             if (consentInformation.canRequestAds()) {
                                 // Ads start only when canRequestAds allows it, and a start
                                 // already made from the pre-check below is not repeated because
                                 // of the guard.
                                 initializeMobileAdsSdk();
                             }
                        }),
                e -> {
                    // Consent gathering failed.
                    Log.w(TAG, String.format("%s: %s",
                            e.getErrorCode(),
                            e.getMessage()));

                    new GDPRWindowEvent("window_GDPR_error", this).sendEvent();
                }
        );
        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    /**
     * Runs once per activity instance. It initializes the Mobile Ads SDK, tells the view that
     * analytics are ready, and then schedules an agreed event after a delay.
     */
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this);
        mView.onAnalyticsReady();

        GameActivity activity = this;

        // The thread sleeps 10000 ms and then posts to the UI thread, so the event reflects
        // consentStatus at that moment. If ads started from consent stored in an earlier session
        // and the update has not returned within ten seconds, the status is still UNKNOWN and
        // neither event is sent.
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(10000);
                    runOnUiThread(()->{
                        if (consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            new GDPRWindowEvent("agreed_GDPR",activity).sendEvent();
                        } else if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                            new GDPRWindowEvent("agreed_GDPR_EU",activity).sendEvent();
                        }
                    });
                } catch (InterruptedException e) {
                    Log.e(TAG, "Error sending events agreed_GDPR(EU)");
                };
            }
        };
        new Thread(runnable).start();
    }

    public void showProgressBar() {
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar(){
        progressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Posted to the UI thread so the game thread can show a toast; inLengh is passed to
     * Toast.makeText as the duration.
     */
    public void ShowToast(final String inString, final int inLengh){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getGameActivity(), inString, inLengh).show();
            }
        });
    }

    public boolean isGoogleStore() {
        return true;
    }

    public BillingService getBillingService()
    {
        return m_BillingService;
    }

    public VideoAdsManager getVideoAdsManager() {
        return m_VideoAdsManager;
    }

    public PlayAssetDeliveryService getPlayAssetDeliveryService()
    {
        return mPlayAssetDeliveryService;
    }

    /**
     * Writes only when the value differs from the stored one, so repeated calls with the same
     * value cost no preference write.
     */
    public void setIsMoreGamesCacheReady( boolean inReady )
    {
        if( inReady != m_SharedPreferences.getBoolean(m_IsMoreGamesCacheReady,false) ) {
            SharedPreferences.Editor editor = m_SharedPreferences.edit();
            editor.putBoolean( m_IsMoreGamesCacheReady, inReady);
            editor.apply();
        }
    }

    /**
     * Puts 0 under the three product keys (package name plus ".unlock", ".deluxe" and ".dop"),
     * asks billing to consume each product, and sets the in-memory state to NONE.
     */
    public void deUnlockGame()
    {
        String sUnlock = getPackageName() + ".unlock";
        String sCollector = getPackageName() + ".deluxe";
        String sDeluxe = getPackageName() + ".dop";
        String sIDs[] = { sUnlock, sCollector, sDeluxe };

        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        for( int nKey = 0; nKey < sIDs.length; ++nKey ) {
            editor.putInt(sIDs[nKey], 0);
        }
        editor.apply();

        for( String sID : sIDs ) {
            m_BillingService.consume(sID);
        }
        m_nUnlockState = GameUnlockState.NONE;
    }

    /**
     * Starts a billing purchase of the given product, passing an empty string as the second
     * argument.
     */
    public void unlockGame(String inProductId) {
        m_BillingService.purchase(inProductId, "");
    }

    /**
     * Handles a batch of product IDs that share one response code. A null array reports code 11
     * with an empty ID. Otherwise each ID is processed on its own, so an OK result raises the
     * purchase count once per ID; for example, three IDs add 3.
     */
    public void nativeCheckPurchase(int nResponseCode, String[] sIDs)
    {
        if( sIDs == null )
        {
            getGameActivity().m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_PURCHASE_RESULT,String.valueOf(11), "" );
            return;
        }
        String sUnlock = getPackageName() + ".unlock";
        for( int nKey = 0; nKey < sIDs.length; ++nKey ) {
            if( nResponseCode == BillingResponseCode.OK) {
                int nCount = m_SharedPreferences.getInt(m_PurchaseCount, 0);
                nCount++;
                SharedPreferences.Editor editor = m_SharedPreferences.edit();
                editor.putInt(m_PurchaseCount, nCount);
                editor.apply();
            }
            String sID = sIDs[nKey];
            // The billing response is mapped to the game's purchase-state code before it is
            // compared and reported.
            int nNtvRespCode = GameNativeMsgProcessor.IAPPurchaseState.FromInAppBillingResponceCodeToAPPurchaseState(nResponseCode);

            try {
                if ( sUnlock.equals(sID) && (nNtvRespCode == BillingResponseCode.OK || nNtvRespCode == BillingResponseCode.ITEM_ALREADY_OWNED) ) {
                    // The unlock id only takes effect when bought or already owned, and while
                    // nothing is unlocked; any other result reaches the game as 6000. A repeated unlock
                    // when the state is already above NONE pushes no message and is not
                    // acknowledged again. A successful unlock stores COLLECTORS_EDITION (2).
                    if(m_nUnlockState == GameUnlockState.NONE ) {
                        m_nUnlockState = GameUnlockState.COLLECTORS_EDITION;
                        m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_UNLOCK_STATE,String.valueOf(GameUnlockState.COLLECTORS_EDITION));

                        m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_PURCHASE_RESULT,String.valueOf(nNtvRespCode),sID );

                        SharedPreferences.Editor editor = m_SharedPreferences.edit();
                        editor.putInt(sUnlock, m_nUnlockState);
                        editor.apply();

                        m_BillingService.acknowledge(sID);
                    }
                }
                else {
                    m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_PURCHASE_RESULT,String.valueOf(nNtvRespCode),sID );
                }
            }
            catch (Exception e)
            {
                // An exception while handling one ID pushes code 11 with an empty ID, and the loop
                // goes on with the next ID.
                e.printStackTrace();
                m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_PURCHASE_RESULT,String.valueOf(11), "" );
            };
        }
    }

    /**
     * Loads the stored unlock state, or NONE if none is stored, into the static field. The game is
     * told only when the state is above NONE, so a locked game gets no message at startup.
     */
    public void loadUnlockState() {
        String sUnlock = getPackageName() + ".unlock";
        int nUnlockState = m_SharedPreferences.getInt(sUnlock, GameUnlockState.NONE);
        if(nUnlockState > GameUnlockState.NONE ) {
            m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_UNLOCK_STATE,String.valueOf(nUnlockState));
        }
        m_nUnlockState = nUnlockState;
    }

    /**
     * Writes synchronously with commit, and only when the stored value differs. The static field
     * is updated even when nothing is written.
     */
    public void saveUnlockState( int inState ) {
        String sUnlock = getPackageName() + ".unlock";

        int currentState = m_SharedPreferences.getInt(sUnlock, GameUnlockState.NONE);

        if( currentState != inState ) {
            SharedPreferences.Editor editor = m_SharedPreferences.edit();
            editor.putInt(sUnlock, inState);
            editor.commit();
        }
        m_nUnlockState = inState;
    }

    /**
     * A "never_rate_dialog" value above zero both marks the app as rated and makes rateDialog
     * return without showing anything.
     */
    public boolean isAppRated() {
        return m_SharedPreferences.getInt("never_rate_dialog",0)>0;
    }
    public void rateDialog() {
        if( m_SharedPreferences.getInt("never_rate_dialog",0)>0)
            return;
        m_RateDialogFactory.StartRateDialogActivity();
    }
    public void PlayAssetDelivelyUI() {
        Intent intent=new Intent(this, PlayAssetDeliveryUI.class);
        startActivity(intent);
    }

    /**
     * Opens the in-app rating address first and, if no activity handles it, falls back to the web
     * address. A failure of the fallback is not caught here.
     */
    public void rateApp() {
        try {
            Intent rateIntent = openIntentForUrl(getResources().getString(R.string.rate_game_inapp_url_google));
            startActivity(rateIntent);
        }
        catch (android.content.ActivityNotFoundException anfe) {
            Intent rateIntent = openIntentForUrl(getResources().getString(R.string.rate_game_url_google));
            startActivity(rateIntent);
        }
    }

    /**
     * String.format with "%s" passes the URL through unchanged. On Android 5.0 and later the
     * viewer opens as a new document in its own task and leaves no history entry; older versions
     * get NO_HISTORY with CLEAR_TASK.
     */
    private Intent openIntentForUrl( String inUrl )
    {
        Intent view_intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(String.format("%s",inUrl )));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view_intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            view_intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK );
        }
        return view_intent;
    }

    public void showPage( String inURL) {
        Intent view_intent = openIntentForUrl( inURL );
        startActivity(view_intent);
    }

    /**
     * Offer types 1 to 3 open a fixed page and return its address. Type 4 opens TryAnotherGames
     * and returns an empty string, and any other value does nothing and also returns an empty
     * string.
     */
    public String acceptAdsOffer( int inOfferType ) {
        String URLToShow = "";
        switch (inOfferType)
        {
            case 1:
                URLToShow = "https://app.adjust.com/TRACKER_TOKEN?campaign=test&creative=trailer";
                showPage(URLToShow);
                break;
            case 2:
                URLToShow = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
                showPage(URLToShow);
                break;
            case 3:
                URLToShow = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
                showPage(URLToShow);
                break;
            case 4:
                showAnotherGames();
                break;
            default:
                break;
        }
        return URLToShow;
    }

    /**
     * Opens the more-games store page named in resources. If no activity can handle it, the
     * exception is swallowed and nothing happens.
     */
    public void showMoreGames(String packageName)
    {
        try {
            Intent moreGamesIntent = openIntentForUrl(getResources().getString(R.string.more_games_url_google));
            startActivity(moreGamesIntent);

        }
        catch (android.content.ActivityNotFoundException anfe) {
        }
    }

    /**
     * Posted to the UI thread so the game thread can call it; showZendesk below works the same
     * way.
     */
    void showAnotherGames()
    {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                startActivity(new Intent(GameActivity.this, TryAnotherGames.class));
            }
        });
    }

    public void showZendesk()
    {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                startActivity(new Intent(GameActivity.this, ZendeskActivity.class));
            }
        });
    }

    /**
     * Returns the package names of installed apps that contain the fixed prefix in the filter, in
     * the package manager's order. The list is empty when nothing matches.
     */
    public List<String> getInstalledGames() {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        List<String> dominiApps = new ArrayList<String>();
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.contains("com.quanevo")) {
                dominiApps.add(packageInfo.packageName);
            }
        }
        return dominiApps;
    }

    /**
     * Metrics of the default display, obtained through the static activity instance.
     */
    public DisplayMetrics getMetrics(){
        Display display = ((WindowManager)getGameActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        return outMetrics;
    }

    /**
     * For example, 1024x768 gives 1.333 and counts, while 1920x1080 gives 1.78 and does not. A
     * portrait frame such as 1080x1920 gives 0.5625 and also counts.
     */
    public boolean isTablet(){// true when the width/height ratio is below 1.34
        DisplayMetrics metrics = getMetrics();
        float sizeRatio = (float)metrics.widthPixels / (float)metrics.heightPixels;
        if (sizeRatio < 1.34f)
            return true;
        else
            return false;
    }
    /**
     * True only strictly between 1.34 and 1.74: 2560x1600 gives 1.6 and counts, while 1920x1080
     * gives 1.78 and does not. A ratio of exactly 1.34 is neither a tablet nor a wide tablet.
     */
    public boolean isTabletWide() {
        DisplayMetrics metrics = getMetrics();
        float sizeRatio = (float)metrics.widthPixels / (float)metrics.heightPixels;
        if (sizeRatio > 1.34f && sizeRatio < 1.74f)
            return true;
        else
            return false;
    }
    /**
     * Uses reflection to find the VERSION_CODES constant equal to the running SDK level. If
     * several names share that value, the last one in getFields order wins, and with no match the
     * text shows "UNKNOWN".
     */
    public String getVersionOS() {
        String fieldName = "UNKNOWN";
        Field[] fields=Build.VERSION_CODES.class.getFields();
        for(Field field: fields){
            String name=field.getName();
            int value=0;
            try {
                value = field.getInt(Build.VERSION_CODES.class);
            } catch (IllegalAccessException | IllegalArgumentException e) {e.printStackTrace();}

            if(value==Build.VERSION.SDK_INT){
                fieldName=name;
            }
        }
        return String.format("[Android. Version: %s]", fieldName);
    }

    public void showZohodesk()
    {
        ZohoDeskManager.getInstance().registerOrLogin(getGameActivity());
    }

    public void showDominiAppPage(String packageName)
    {
        try {
            Intent appPageIntent = openIntentForUrl(getResources().getString(R.string.more_games_app_url_google));
            startActivity(appPageIntent);
        }
        catch (android.content.ActivityNotFoundException anfe) {
        }
    }

    /**
     * The message/rfc822 type narrows the chooser to mail-capable apps; subject and body are empty
     * and the user picks the app.
     */
    public void sendMail(String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String[] to = { email };
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mView.onFocusChanged(hasFocus);
    }

    public ViewGroup getLayout() {return mLayout;}

    /**
     * The OBB downloader exists only after permissionIsGranted has chosen the Google provider
     * inside the abtests callback, so this hook and the others check it for null.
     */
    @Override
    protected void onStart() {
        if(null != mObbDownloader )
            mObbDownloader.onStart();
        super.onStart();
        m_Observable.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mView.onPause();
        m_Observable.onPause();
        AnalyticsWrapper.onPause(this);
    }

    @Override
    protected void onResume() {
        if(null != mObbDownloader )
            mObbDownloader.onResume();

        super.onResume();
        mView.onResume();
        m_Observable.onResume();
        AnalyticsWrapper.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        m_Observable.onNewIntent( intent );
    }

    @Override
    protected void onStop() {
        if(null != mObbDownloader )
            mObbDownloader.onStop();
        super.onStop();
        m_Observable.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_Observable.onDestroy();
        AnalyticsWrapper.shutdown(this);
    }

    /**
     * super is not called, so Back does not finish the activity. Instead the game receives a quit
     * request and decides, and the observers are told afterwards.
     */
    @Override
    public void onBackPressed() {
        openQuitDialog();
        m_Observable.onBackPressed();
    }

        /**
         * The menu key is consumed and reaches neither the game nor the framework; other keys go
         * to the game's input processor and then to the default handling.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            }
            mView.m_GameInputProcessor.onKeyDown(keyCode,event);
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            }
            mView.m_GameInputProcessor.onKeyUp(keyCode,event);
            return super.onKeyUp(keyCode, event);
        }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_Observable.onActivityResult(requestCode,resultCode,data);
    }

    private void openQuitDialog() {
        m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_QUIT_REQUEST);
    }

    /**
     * Opens this app's system settings page. The result comes back with PERMISSION_REQUEST_CODE
     * through onActivityResult, which forwards it to the observers.
     */
    private void openApplicationSettings() {
        Intent appSettingsIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));

        startActivityForResult(appSettingsIntent, PERMISSION_REQUEST_CODE);
    }

    protected static class CommandHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
        }
    }

    @Override
    public
    void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Permission results are handed to the Permission helper created in onCreate.
        mPermissions.onRequestPermissionsResult(requestCode, permissions,grantResults);
    }

    /**
     * Picks the expansion-file source that ObbProvider reports. The Google provider creates and
     * starts the OBB downloader, asset delivery creates the service and refreshes its asset state,
     * and only the remaining case calls onObbResourceReady directly.
     */
    public void permissionIsGranted()
    {
        mView.onViewPermissionReady();
        Log.v(LOG_TAG, "ObbProvider type: " + ObbProvider.getObbProviderTypeString());
        if ( ObbProvider.getObbProviderType().equals(ObbProvider.ObbProviderType.GOOGLE) ) {
            mObbDownloader = new GooglePlayObbDownloaderClient();
            mObbDownloader.onCreate();
        } else if (ObbProvider.getObbProviderType().equals(ObbProvider.ObbProviderType.GOOGLE_PLAY_ASSET_DELIVERY)) {
            mPlayAssetDeliveryService = new PlayAssetDeliveryService(this);
            mPlayAssetDeliveryService.updateAssetState();
        }
        else
            onObbResourceReady();
    }

    /**
     * The first-run flag is cleared with commit, which writes synchronously. killProcess ends the
     * process at once, so a pending apply could be lost.
     */
    public void ExiGame() {
        if(prefs.getBoolean(m_FirstRunID, true)) {
            prefs.edit().putBoolean(m_FirstRunID, false).commit();
        }
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the game view visible and shows the more-games fragment unless it was already shown in
     * this process; in that case the view is flagged instead.
     */
    public void onObbResourceReady()
    {
        mView.setVisibility(View.VISIBLE);
        if( !m_bIsMoregamesShown) {
            m_moreGamesFrag.setVisibility(View.VISIBLE);
        }
        else
            mView.setMoreGamesShownFlag();

        mView.onObbResourceReady();
    }

    // Logs the hashes of the signing certificates (debug helper)
    private void printKeyHash() {
        try {
            Signature[] signatures = getPackageManager().getPackageInfo("com.quanevo.mt6", PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs doInBackground off the main thread and picks the source from StorePlatform.
     * onPostExecute then reports the ID unless it is null or "ERROR".
     */
    public class GetGAIDTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Returns "ERROR" when ad tracking is limited and the ID when one is available. It returns
         * "false" when Play services could not be reached, since each caught exception leaves
         * adInfo null.
         */
        protected String getForGoogle() {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getBaseContext());
                if (adInfo!=null)
                    if (adInfo.isLimitAdTrackingEnabled())
                        return "ERROR";
            } catch (IOException e) {
                // Unrecoverable error connecting to Google Play services (e.g.,
                // the old version of the service doesn't support getting AdvertisingId).
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                // Google Play services is not available entirely.
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            String advertId = "false";
            if (adInfo!=null) {
                advertId = adInfo.getId();
            }
            return advertId;
        }
        /**
         * Reads the secure system settings. Only a limit_ad_tracking value of exactly 0 allows the
         * ID to be read; a missing setting defaults to 2 and, like any other nonzero value, yields
         * null.
         */
        protected String getForAmazon() {
            boolean limitEnabled = true;

            ContentResolver cr = getContentResolver();
            if (Settings.Secure.getInt(cr, "limit_ad_tracking", 2) == 0) {
                limitEnabled = false; // Your app can show interest-based ads.
            }

            String advertId = null;
            if (!limitEnabled) {
                advertId = Settings.Secure.getString(cr, "advertising_id");
            }
            return advertId;
        }

        @Override
        protected String doInBackground(String... urls) {
            if(StorePlatform.INSTANCE.getGooglePlay())
                return getForGoogle();
            else
                return getForAmazon();
        }

        @Override
        protected void onPostExecute(String result) {
            // Null and "ERROR" stop here. Any other result, including "false" from getForGoogle,
            // is sent with the platform name in the query.
            if (result==null)
                return;
            if (result!=null)
                if (result=="ERROR")
                    return;
            String link = "https://games.example/dev/index.php?idfa_counter="+result+"&idfa_platform="+(StorePlatform.INSTANCE.getGooglePlay() ?"google":"amazon") ;
            new RequestToServer().execute(link);
        }
    }

    /**
     * inData must be JSON with ProductName, ProductDesc, Price and CurrencySymbol. If parsing
     * fails or a key is missing, the method returns without starting a purchase or telling the
     * game.
     */
    public void purchaseInGameStoreItem(final String inItemName, final String inData)
    {
        String itemName, itemDescription, itemPrice, itemCurrencySymbol;
        try
        {
            JSONObject jsonData = new JSONObject(inData);
            itemName=jsonData.getString("ProductName");
            itemDescription=jsonData.getString("ProductDesc");
            itemPrice=jsonData.getString("Price");
            itemCurrencySymbol=jsonData.getString("CurrencySymbol");
        }
        catch(Exception e)
        {
            return;
        }

        StoreItem purchaseItem = new StoreItem(inItemName, itemName, itemDescription, itemPrice,itemCurrencySymbol);

        // Billing calls back with the transaction ID and final item ID, and completion is reported
        // from there.
        m_BillingService.purchaseInGameStoreItem(
                purchaseItem, inData, (transactionId, finalItemId) -> {
                    onPurchaseInGameStoreItemComplete(purchaseItem, transactionId, finalItemId);
                    return null;
                });
    }

    /**
     * Tells the game code 10 with the transaction ID. Then, when isNotForYooKassa returns false,
     * it records custom revenue in RUB with the product name and final item ID.
     */
    public void onPurchaseInGameStoreItemComplete(StoreItem purchaseItem, String transactionId, String finalItemId) {
        m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_PURCHASE_RESULT,
                String.valueOf(10), transactionId);
        if( !m_BillingService.isNotForYooKassa(purchaseItem) ) {
            // "1 299.00 ₽" becomes "1299.00" and parses to 1299.0. A comma decimal such as "99,50"
            // becomes "9950", and a price with no digits leaves an empty string that makes
            // parseDouble throw.
            String unifiedPrice = purchaseItem.getPrice().replaceAll("[^\\d.]", ""); // keep only digits and the dot
            AnalyticsWrapper.sendCustomRevenue(getGameActivity(),
                    "in_app_yookassa",
                    transactionId,
                    Double.parseDouble(unifiedPrice),
                    "RUB",
                    purchaseItem.getProductName(),
                    finalItemId);
        }
    }

}
