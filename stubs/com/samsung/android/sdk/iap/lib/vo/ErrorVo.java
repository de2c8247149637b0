// Stand-in for Samsung IAP (not served).
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    public int getErrorCode() { return 0; }

    public String getErrorString() { return null; }
}
