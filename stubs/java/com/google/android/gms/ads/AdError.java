// Stand-in for Google Mobile Ads' AdError (com.google.android.gms.ads): an error's code, message and domain.
package com.google.android.gms.ads;

public class AdError {
    private final int m_nCode;
    private final String m_kMessage;
    private final String m_kDomain;

    public AdError(int code, String message, String domain) {
        m_nCode = code;
        m_kMessage = message;
        m_kDomain = domain;
    }

    public String getMessage() {
        return m_kMessage;
    }

    @Override
    public String toString() {
        return m_kDomain + " " + m_nCode + ": " + m_kMessage;
    }
}
