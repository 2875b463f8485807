// Stand-in for Google Play services' RecaptchaActionType: an action's name.
package com.google.android.gms.recaptcha;

public class RecaptchaActionType {
    final String m_kName;

    public RecaptchaActionType(String name) {
        m_kName = name;
    }
}
