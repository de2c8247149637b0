// Stand-in for Google's User Messaging Platform consent SDK: an error of the consent form.
package com.google.android.ump;

public class FormError {
    private final int m_nErrorCode;
    private final String m_Message;

    public FormError(int errorCode, String message) {
        m_nErrorCode = errorCode;
        m_Message = message;
    }

    public int getErrorCode() {
        return m_nErrorCode;
    }

    public String getMessage() {
        return m_Message;
    }
}
