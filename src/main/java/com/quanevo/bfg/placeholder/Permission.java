/*
 * Only logs each permission's outcome against the activity's class name; no other part of the game
 * is told of it.
 */
package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Receives the answers the player gave to the game's permission requests.
 */
public class Permission {
    private static final String TAG = "Permission";
    private final Activity m_Activity;

    public Permission(Activity activity) {
        m_Activity = activity;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The loop stops at the shorter of the two arrays, so arrays of unequal length cannot
        // overrun. Empty arrays log nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; ++i) {
            boolean bGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            Log.d(TAG, m_Activity.getLocalClassName() + ": " + permissions[i] + (bGranted ? " granted" : " denied"));
        }
    }
}
