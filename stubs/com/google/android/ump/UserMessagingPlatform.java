// Stand-in for Google's User Messaging Platform consent SDK. There is no consent form: the status
// stays what the region gives (NOT_REQUIRED unless a test sets REQUIRED or OBTAINED).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    static int s_nRegionStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED;
    private static final ConsentInformation s_Information = new ConsentInformation();

    /** For tests: NOT_REQUIRED answers as outside the EEA, REQUIRED or OBTAINED as inside it. */
    public static void setConsentStatus(int status) {
        s_nRegionStatus = status;
        s_Information.m_nStatus = ConsentInformation.ConsentStatus.UNKNOWN;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return s_Information;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        activity.runOnUiThread(() -> listener.onConsentFormDismissed(null));
    }
}
