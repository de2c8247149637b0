// Stand-in for the Google Mobile Ads SDK's reward; the game is told only that it was earned.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
