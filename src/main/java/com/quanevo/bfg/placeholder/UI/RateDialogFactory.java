package com.quanevo.bfg.placeholder.UI;

import android.app.AlertDialog;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.cc5.R;

/**
 * The rate dialog: rate now, later or never. Rating and never both set "never_rate_dialog", so
 * the dialog is not offered again and the game counts as rated.
 */
public class RateDialogFactory {
    public void StartRateDialogActivity() {
        final GameActivity activity = GameActivity.getGameActivity();
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_rate, (dialog, which) -> {
                    neverAgain();
                    activity.rateApp();
                })
                .setNeutralButton(R.string.rate_dialog_later, null)
                .setNegativeButton(R.string.rate_dialog_never, (dialog, which) -> neverAgain())
                .show());
    }

    private static void neverAgain() {
        GameActivity.m_SharedPreferences.edit().putInt("never_rate_dialog", 1).apply();
    }
}
