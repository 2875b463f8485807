// Stand-in for Google Play services' GoogleSignInApi. The sign-in page is Play services' own
// activity, a host program absent here (a test plays it): getSignInIntent gives the Intent to
// start for a result, and getSignInResultFromIntent reads the account from that result (see
// GoogleSignInAccount); a result without one is a failure. revokeAccess forgets the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInAccount.m_Store = client.getContext().getApplicationContext();
        return ((GoogleSignInOptions) client.getApiOptions(Auth.GOOGLE_SIGN_IN_API)).signInIntent();
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.fromPage(data);
        if (account == null) {
            return new GoogleSignInResult(null, data == null ? Status.RESULT_INTERNAL_ERROR : new Status(SIGN_IN_CANCELLED));
        }
        account.remember();
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        GoogleSignInAccount.forget(client.getContext());
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
