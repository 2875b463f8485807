// Stand-in for Google Mobile Ads' AdError (com.google.android.gms.ads): what went wrong.
package com.google.android.gms.ads;

public class AdError {
    private final String m_kMessage;

    public AdError(String message) {
        m_kMessage = message;
    }

    public String getMessage() {
        return m_kMessage;
    }
}
