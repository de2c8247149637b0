/*
 * Passes the game's analytics and lifecycle calls to the AppsFlyer singleton. Every method fetches
 * AppsFlyerLib.getInstance() again, and the class keeps no state. init gives the SDK the config's
 * key and debug flag, and activityIsReady starts it. Events then go through sendEvent. The two
 * revenue helpers only build a parameter map for sendEvent, so their events are logged the same
 * way.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's analytics, sent through the AppsFlyer SDK. Every event is logged under this tag too.
 */
public class AnalyticsWrapper {
    private static final String TAG = "AnalyticsWrapper";

    public static void init(Application application, SharedPreferences preferences, AnalyticsConfig config, Activity activity) {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.setDebugLog(config.getDEBUG());
        // The null second argument registers no conversion listener.
        appsFlyer.init(config.getAPPSFLYER_KEY(), null, application);
        Log.d(TAG, "init for " + config.getSTORE_PLATFORM() + " from " + activity.getLocalClassName());
    }

    public static void activityIsReady(Activity activity) {
        AppsFlyerLib.getInstance().start(activity);
    }

    public static void requestDeepLink(Activity activity) {
        // The listener is subscribed before performOnDeepLinking runs, so the result of that
        // lookup reaches it; the result is only written to the log.
        AppsFlyerLib.getInstance().subscribeForDeepLink(result -> Log.d(TAG, "deep link: " + result));
        AppsFlyerLib.getInstance().performOnDeepLinking(activity.getIntent(), activity);
    }

    public static void onPause(Activity activity) {
        AppsFlyerLib.getInstance().onPause(activity);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resumed " + activity.getLocalClassName());
    }

    public static void shutdown(Activity activity) {
        Log.d(TAG, "shutdown " + activity.getLocalClassName());
    }

    public static void sendEvent(Context context, String eventName, Map<String, Object> params) {
        // The map is logged through its toString, so a null map prints as "null". The same map
        // object is then handed to AppsFlyer.
        Log.d(TAG, "event " + eventName + " " + params);
        AppsFlyerLib.getInstance().logEvent(context, eventName, params);
    }

    /**
     * Builds a purchase event from one store transaction. For example, ("gems_100", 1.99, "USD",
     * "r1") gives four parameters, with the revenue boxed as the Double 1.99.
     */
    public static void sendRevenue(Activity activity, String sku, double price, String currency, String receiptId) {
        Map<String, Object> params = new HashMap<>();
        params.put(AFInAppEventParameterName.CONTENT_ID, sku);
        params.put(AFInAppEventParameterName.REVENUE, price);
        params.put(AFInAppEventParameterName.CURRENCY, currency);
        params.put(AFInAppEventParameterName.RECEIPT_ID, receiptId);
        sendEvent(activity, AFInAppEventType.PURCHASE, params);
    }

    /**
     * Works like sendRevenue, but the caller picks the event name, and the transaction id goes
     * under the order id parameter instead of the receipt id.
     */
    public static void sendCustomRevenue(Activity activity, String eventName, String transactionId, double price,
                                         String currency, String productName, String itemId) {
        Map<String, Object> params = new HashMap<>();
        params.put(AFInAppEventParameterName.ORDER_ID, transactionId);
        params.put(AFInAppEventParameterName.REVENUE, price);
        params.put(AFInAppEventParameterName.CURRENCY, currency);
        params.put(AFInAppEventParameterName.CONTENT, productName);
        params.put(AFInAppEventParameterName.CONTENT_ID, itemId);
        sendEvent(activity, eventName, params);
    }
}
