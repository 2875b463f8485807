// Stand-in for Google Play services' GoogleSignInClient: the sign-in page's Intent for its options
// (see GoogleSignInApi); silentSignIn succeeds only with a remembered account that holds the
// options' scopes, else fails with ApiException SIGN_IN_REQUIRED; signOut forgets the account.
// Their Tasks complete on the main looper.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context m_App;
    private final GoogleSignInOptions m_Options;

    GoogleSignInClient(Context app, GoogleSignInOptions options) {
        m_App = app;
        m_Options = options;
    }

    public Intent getSignInIntent() {
        return m_Options.signInIntent();
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            GoogleSignInAccount account = GoogleSignInAccount.remembered(m_App);
            if (!GoogleSignIn.hasPermissions(account, m_Options.getScopeArray())) {
                throw new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
            }
            return account;
        });
    }

    public Task<Void> signOut() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            GoogleSignInAccount.forget(m_App);
            return null;
        });
    }
}
