// Stand-in for the Google Mobile Ads SDK (play-services-ads is not served whole): initializing
// only records that it happened. Its ad network loads a placeholder ad at once and shows it as a
// dialog; closing the dialog ends the ad.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.d("MobileAds", "initialized for " + context.getPackageName());
    }

    /**
     * The stand-in network's load: on the main thread's next turn the placeholder ad is ready, or,
     * for an empty ad unit id, the request is refused as invalid (error code 1).
     */
    public static <AdT> void loadPlaceholder(String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: no ad unit id"));
            else callback.onAdLoaded(ad);
        });
    }

    /**
     * Shows the placeholder ad. Only its "Watched to the end" button runs onWatched (a rewarded ad
     * earns its reward); "Close" or Back closes it without. Either way the callback hears of it.
     */
    public static void showPlaceholder(Activity activity, String adUnitId, final FullScreenContentCallback callback, final Runnable onWatched) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Ad")
                .setMessage("Placeholder ad of " + adUnitId)
                .setNegativeButton("Close", null)
                .setOnDismissListener(dialog -> {
                    if (callback != null) callback.onAdDismissedFullScreenContent();
                });
        if (onWatched != null) builder.setPositiveButton("Watched to the end", (dialog, which) -> onWatched.run());
        builder.show();
    }
}
