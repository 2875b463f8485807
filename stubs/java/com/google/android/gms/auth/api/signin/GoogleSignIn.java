// Stand-in for Google Play services' GoogleSignIn: the sign-in client for given options, and the
// last signed-in account with its scopes (see GoogleSignInAccount).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        GoogleSignInAccount.m_Store = activity.getApplicationContext();
        return new GoogleSignInClient(GoogleSignInAccount.m_Store, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInAccount.remembered(context);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        for (Scope scope : scopes) {
            if (!account.m_Scopes.contains(scope.getScopeUri())) {
                return false;
            }
        }
        return true;
    }
}
