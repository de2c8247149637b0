package com.quanevo.analytics.dma;

import android.content.Context;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;

/**
 * Hands the player's consent to AppsFlyer; outside the GDPR's reach no consent applies.
 */
public class AppsFlyerDmaImpl implements DmaDependency {
    @Override
    public void start(Context context, boolean isUserSubjectToGDPR, boolean hasConsent) {
        AppsFlyerConsent consent = isUserSubjectToGDPR
                ? AppsFlyerConsent.Companion.forGDPRUser(hasConsent, hasConsent)
                : AppsFlyerConsent.Companion.forNonGDPRUser();
        AppsFlyerLib.getInstance().setConsentData(consent);
    }
}
