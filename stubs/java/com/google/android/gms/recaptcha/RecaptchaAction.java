// Stand-in for Google Play services' RecaptchaAction: the action a check is made for.
package com.google.android.gms.recaptcha;

public class RecaptchaAction {
    final RecaptchaActionType m_Type;

    public RecaptchaAction(RecaptchaActionType type) {
        m_Type = type;
    }
}
