// Stand-in for the Google Mobile Ads SDK's load error: its code and message.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int m_Code;
    private final String m_Message;

    public LoadAdError(int code, String message) {
        m_Code = code;
        m_Message = message;
    }

    @Override
    public String toString() {
        return m_Code + ": " + m_Message;
    }
}
