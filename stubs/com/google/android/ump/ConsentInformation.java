// Stand-in for Google's User Messaging Platform consent SDK (com.google.android.ump is not served).
// It answers as for a player outside the EEA (consent not required) unless a test sets the status
// with UserMessagingPlatform.setConsentStatus.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    int m_nStatus = ConsentStatus.UNKNOWN;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        m_nStatus = UserMessagingPlatform.s_nRegionStatus;
        activity.runOnUiThread(onSuccess::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return m_nStatus;
    }

    /** Ads may be requested once consent is not required or has been given. */
    public boolean canRequestAds() {
        return m_nStatus == ConsentStatus.NOT_REQUIRED || m_nStatus == ConsentStatus.OBTAINED;
    }
}
