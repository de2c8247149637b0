// Stand-in for the Google Mobile Ads SDK's rewarded ad: a placeholder ad whose reward is earned
// when it is watched to the end.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final String m_AdUnitId;
    private FullScreenContentCallback m_Callback;

    private RewardedAd(String adUnitId) {
        m_AdUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        MobileAds.loadPlaceholder(adUnitId, new RewardedAd(adUnitId), callback);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        m_Callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        MobileAds.showPlaceholder(activity, m_AdUnitId, m_Callback, () -> listener.onUserEarnedReward(new RewardItem() {}));
    }
}
