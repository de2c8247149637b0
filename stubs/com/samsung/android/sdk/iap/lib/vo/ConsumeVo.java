// Stand-in for Samsung IAP (not served).
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    public int getStatusCode() { return 0; }
}
