/*
 * Each call loads a fresh ad on the UI thread and shows it as soon as it loads. The game gets one
 * result per call, either when the ad is dismissed or when loading fails. The result holds a
 * watched flag and the ad unit id.
 */
package com.quanevo.bfg.placeholder.videoAds;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameNativeMsgProcessor;
import com.quanevo.bfg.placeholder.billing.ActivityObserver;
import com.quanevo.cc5.R;

/**
 * Rewarded videos and interstitials through Google Mobile Ads. The game asks from its own thread;
 * the ad is loaded on the UI thread and shown as soon as it is there. When it closes, or fails to
 * load, the game gets MSG_ADS_RESULT.
 */
public class VideoAdsManager extends ActivityObserver {
    public void showVideoAds(final String adsId) {
        final GameActivity activity = GameActivity.getGameActivity();
        activity.runOnUiThread(() -> RewardedAd.load(activity, adsId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // A one-element array lets the reward lambda set a flag that the dismissal
                // callback reads later.
                final boolean[] bRewarded = { false };
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Reports 1 only if the reward callback fired before the player closed the
                        // ad.
                        pushResult(activity, bRewarded[0], adsId);
                    }
                });
                ad.show(activity, reward -> bRewarded[0] = true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load reports 0, so the game is not left waiting for a result.
                pushResult(activity, false, adsId);
            }
        }));
    }

    public void showInterstitialAds(final String adsId) {
        final GameActivity activity = GameActivity.getGameActivity();
        activity.runOnUiThread(() -> InterstitialAd.load(activity, adsId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // An interstitial has no reward, so closing it is always reported as
                        // watched.
                        pushResult(activity, true, adsId);
                    }
                });
                ad.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                pushResult(activity, false, adsId);
            }
        }));
    }

    /** The game's own interstitial ad unit. */
    public void showInterstitialAds() {
        // Takes the ad unit id from the app's string resources.
        showInterstitialAds(GameActivity.getGameActivity().getString(R.string.interstitial_ads_id));
    }

    private static void pushResult(GameActivity activity, boolean bWatched, String adsId) {
        // The flag goes out as "1" or "0" together with the ad unit id, so the game can tell
        // results for different units apart.
        activity.m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_ADS_RESULT, bWatched ? "1" : "0", adsId);
    }
}
