/*
 * Application subclass that, when the process starts, stores itself in a static field, loads the
 * native game library, initializes the default FirebaseApp and registers a notification channel on
 * Android 8.0 and later. Other code reaches it through getApp and later calls initDMASystem,
 * initROI360System and initAnalyticsSystem. The first two build their SDK objects only when
 * StorePlatform reports Google Play, and otherwise leave the fields null. The two ROI builders
 * created there are stopped from onDestroy, the DefaultLifecycleObserver callback.
 */
package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.quanevo.analytics.AnalyticsConfig;
import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.dma.AppsFlyerDmaImpl;
import com.quanevo.analytics.dma.DmaBuilder;
import com.quanevo.analytics.roi.AppsFlyerRoiImpl;
import com.quanevo.analytics.roi.RoiBuilder;
import com.quanevo.analytics.roi.ads.AppsFlyerAdsAppLovinImpl;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager;
import com.quanevo.cc5.R;
import com.google.firebase.FirebaseApp;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class App extends MultiDexApplication implements DefaultLifecycleObserver {

    /**
     * Set at the start of the onCreate wrapper; until then it is null, so getApp must not be used
     * earlier in process startup.
     */
    protected static App app;

    private DmaBuilder mDmaBuilder;
    private RoiBuilder mRoiBuilder;
    /**
     * Built next to mRoiBuilder in initROI360System, but with the ad-revenue dependency instead of
     * the plain ROI one.
     */
    private RoiBuilder mRoiBuilderAds;

    public static App getApp(){
        return app;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        mRoiBuilder.stop();
        mRoiBuilderAds.stop();

        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26, so older versions skip creation entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = this.getString(R.string.notification_channel_name);

            // Creating the channel id main_channel again on later launches keeps the existing
            // channel and only refreshes its name and description.
            NotificationChannelCompat channel = (new NotificationChannelCompat.Builder(
                    "main_channel", NotificationManagerCompat.IMPORTANCE_DEFAULT)).setName(
                    name).setDescription(this.getString(R.string.notification_channel_description)).build();
            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
            manager.createNotificationChannel(channel);
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Adds the secondary dex files to the class loader before onCreate runs, so classes
        // outside the primary dex can be loaded during startup.
        MultiDex.install(this);
    }

    // SafeDK hook; the actual startup work runs in the wrapper below
    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/quanevo/bfg/placeholder/App;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_App_onCreate_719b6f1093babfc7cee876230285082f(this);
    }

    public static void safedk_App_onCreate_719b6f1093babfc7cee876230285082f(App application) {
        // Assigned before anything else so getApp() already works for any code reached during the
        // rest of startup.
        app = application;

        // A static method cannot call super.onCreate(), so it goes through the private bridge
        // super$onCreate.
        application.super$onCreate();
        // Loads libgame.so; this must happen before any native method backed by that library is
        // called.
        System.loadLibrary("game");

        Log.d("App","onCreate");
        // The default FirebaseApp, from the google-services string resources.
        FirebaseApp.initializeApp(application);
        NotificationManagerCompat.from(application).areNotificationsEnabled();
        application.createNotificationChannel();
    }

    private void super$onCreate() {
        super.onCreate();
    }

    public RoiBuilder getRoiBuilderAds() {
        return mRoiBuilderAds;
    }

    public RoiBuilder getRoiBuilder() {
        return mRoiBuilder;
    }

    /**
     * The consent flag is passed straight to the DMA start call. On non-Google-Play builds nothing
     * starts and mDmaBuilder stays null.
     */
    public void initDMASystem(boolean acceptHadGDPRConsent){
        if(StorePlatform.INSTANCE.getGooglePlay()) {
            this.mDmaBuilder = new DmaBuilder.Builder()
                    .addDependency(new AppsFlyerDmaImpl())
                    .build();

            mDmaBuilder.start(this, acceptHadGDPRConsent, true);
        }
    }

    /**
     * Until this runs on a Google Play build, getRoiBuilder and getRoiBuilderAds return null.
     */
    public void initROI360System(){
        if(StorePlatform.INSTANCE.getGooglePlay()) {
            this.mRoiBuilder = new RoiBuilder.Builder()
                    .addDependency(new AppsFlyerRoiImpl())
                    .build();

            this.mRoiBuilder.start(this, false);

            this.mRoiBuilderAds = new RoiBuilder.Builder()
                    .addDependency(new AppsFlyerAdsAppLovinImpl())
                    .build();

            this.mRoiBuilderAds.start(this, false);
        }
    }

    /**
     * Reads GameActivity.m_SharedPreferences, so that field must be set before this call. The
     * config is fixed to non-debug and GOOGLE_PLAY whatever StorePlatform reports.
     */
    public void initAnalyticsSystem(Activity activityContext){
        AnalyticsConfig variationsConfig = new AnalyticsConfig();

        variationsConfig.setDEBUG(false);
        variationsConfig.setSTORE_PLATFORM("GOOGLE_PLAY");
        variationsConfig.setAPPSFLYER_KEY("YOUR_APPSFLYER_DEV_KEY");

        AnalyticsWrapper.init(this, GameActivity.m_SharedPreferences, variationsConfig, activityContext);

        ZohoDeskManager.getInstance();
    }
}
