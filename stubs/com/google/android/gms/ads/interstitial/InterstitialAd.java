// Stand-in for the Google Mobile Ads SDK's interstitial ad: a placeholder ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private final String m_AdUnitId;
    private FullScreenContentCallback m_Callback;

    private InterstitialAd(String adUnitId) {
        m_AdUnitId = adUnitId;
    }

    /**
     * Context and request go unused here, unlike the SDK, which loads ads with both.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        MobileAds.loadPlaceholder(adUnitId, new InterstitialAd(adUnitId), callback);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        m_Callback = callback;
    }

    public void show(Activity activity) {
        MobileAds.showPlaceholder(activity, m_AdUnitId, m_Callback, null);
    }
}
