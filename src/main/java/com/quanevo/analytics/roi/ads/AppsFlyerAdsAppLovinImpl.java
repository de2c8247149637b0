package com.quanevo.analytics.roi.ads;

import android.content.Context;
import android.util.Log;

import com.quanevo.analytics.roi.RoiDependency;

/**
 * Ad revenue of the AppLovin MAX mediation for AppsFlyer. The game shows no AppLovin ads, so
 * there is no revenue to pass on; starting and stopping are only logged.
 */
public class AppsFlyerAdsAppLovinImpl implements RoiDependency {
    private static final String TAG = "AppsFlyerAdsAppLovin";

    @Override
    public void start(Context context, boolean isSandbox) {
        Log.d(TAG, "started" + (isSandbox ? " (sandbox)" : ""));
    }

    @Override
    public void stop() {
        Log.d(TAG, "stopped");
    }
}
