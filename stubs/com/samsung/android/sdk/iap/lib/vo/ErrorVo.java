// Stand-in for Samsung IAP's error result (not served); code 0 means no error.
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int m_nErrorCode;
    private final String m_ErrorString;

    public ErrorVo(int nErrorCode, String errorString) {
        m_nErrorCode = nErrorCode;
        m_ErrorString = errorString;
    }

    public int getErrorCode() { return m_nErrorCode; }

    public String getErrorString() { return m_ErrorString; }
}
