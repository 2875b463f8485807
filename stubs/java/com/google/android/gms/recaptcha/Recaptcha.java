// Stand-in for Google Play services' Recaptcha: the reCAPTCHA client of an activity.
package com.google.android.gms.recaptcha;

import android.app.Activity;

public final class Recaptcha {
    public static RecaptchaClient getClient(Activity activity) {
        return new RecaptchaClient();
    }
}
