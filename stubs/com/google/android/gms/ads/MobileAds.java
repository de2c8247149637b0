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

    /** The stand-in network's load: the placeholder ad is ready on the main thread's next turn. */
    public static void loadPlaceholder(Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(onLoaded);
    }

    /** Shows the placeholder ad; when it is closed, onWatched (if any) runs, then the callback hears of it. */
    public static void showPlaceholder(Activity activity, String adUnitId, final FullScreenContentCallback callback, final Runnable onWatched) {
        new AlertDialog.Builder(activity)
                .setTitle("Ad")
                .setMessage("Placeholder ad of " + adUnitId)
                .setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> {
                    if (onWatched != null) onWatched.run();
                    if (callback != null) callback.onAdDismissedFullScreenContent();
                })
                .show();
    }
}
