// Stand-in for Samsung IAP's consume result (not served).
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    private final int m_nStatusCode;

    public ConsumeVo(int nStatusCode) {
        m_nStatusCode = nStatusCode;
    }

    public int getStatusCode() { return m_nStatusCode; }
}
