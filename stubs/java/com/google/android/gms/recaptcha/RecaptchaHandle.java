// Stand-in for Google Play services' RecaptchaHandle: an initialised site key, open until closed.
package com.google.android.gms.recaptcha;

import com.google.android.gms.tasks.CancellationTokenSource;

public class RecaptchaHandle {
    final String m_kSiteKey;
    final CancellationTokenSource m_Close = new CancellationTokenSource();

    RecaptchaHandle(String siteKey) {
        m_kSiteKey = siteKey;
    }
}
