/*
 * start stores the context and registers a purchase validation listener whose two callbacks only
 * log. stop registers a null listener with that stored context and then clears it. So stop before
 * any start, or a second stop, calls nothing on AppsFlyer.
 */
package com.quanevo.analytics.roi;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;

/**
 * Purchase revenue through AppsFlyer's in-app purchase validation; its results are logged.
 */
public class AppsFlyerRoiImpl implements RoiDependency {
    private static final String TAG = "AppsFlyerRoiImpl";
    private Context m_Context;

    @Override
    public void start(Context context, boolean isSandbox) {
        m_Context = context;
        AppsFlyerLib.getInstance().registerValidatorListener(context, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                Log.d(TAG, "purchase validated");
            }

            @Override
            public void onValidateInAppFailure(String error) {
                Log.w(TAG, "purchase validation failed: " + error);
            }
        });
    }

    @Override
    public void stop() {
        // The stored context is what lets stop unregister with the same context that start
        // registered with.
        if (m_Context != null)
            AppsFlyerLib.getInstance().registerValidatorListener(m_Context, null);
        m_Context = null;
    }
}
