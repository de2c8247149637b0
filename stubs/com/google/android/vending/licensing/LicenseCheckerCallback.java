// Stand-in for the Google Play licensing library's callback: only the refusal is ever given.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void dontAllow(int reason);
}
