/*
 * Shows text as a short toast on the game activity, for callers without an activity.
 */
package com.quanevo.bfg.placeholder.helpers;

import android.widget.Toast;

import com.quanevo.bfg.placeholder.GameActivity;

public class helperFuncs {
    public static void showToast(String text) {
        GameActivity.getGameActivity().ShowToast(text, Toast.LENGTH_SHORT);
    }
}
