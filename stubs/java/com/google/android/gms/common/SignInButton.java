// Stand-in for Google Play services' SignInButton (absent from the served basement); the game only
// walks its child views.
package com.google.android.gms.common;

import android.content.Context;
import android.widget.FrameLayout;

public final class SignInButton extends FrameLayout {
    public SignInButton(Context context) {
        super(context);
    }
}
