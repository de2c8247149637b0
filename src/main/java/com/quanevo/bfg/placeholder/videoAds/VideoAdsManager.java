package com.quanevo.bfg.placeholder.videoAds;

import com.quanevo.bfg.placeholder.billing.ActivityObserver;

public class VideoAdsManager extends ActivityObserver {
    public void showVideoAds(String adsId) {}

    public void showInterstitialAds(String adsId) {}

    public void showInterstitialAds() {}
}
