// Stand-in for Google Play services' RecaptchaResultData: the token of a check.
package com.google.android.gms.recaptcha;

public class RecaptchaResultData {
    private final String m_kToken;

    RecaptchaResultData(String token) {
        m_kToken = token;
    }

    public String getTokenResult() {
        return m_kToken;
    }
}
