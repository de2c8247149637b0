// Stand-in for the listener type of Xiaomi's GetApps install-referrer library (not served), which
// the AppsFlyer SDK links to. The library's client is absent, so the SDK finds no GetApps store and
// skips it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
