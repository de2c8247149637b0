// Stand-in for the Google Mobile Ads SDK (play-services-ads is not served whole): initializing
// only records that it happened.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.d("MobileAds", "initialized for " + context.getPackageName());
    }
}
