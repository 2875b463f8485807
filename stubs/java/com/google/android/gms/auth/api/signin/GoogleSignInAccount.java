// Stand-in for Google Play services' GoogleSignInAccount: the account the sign-in page returns.
// The page (a test plays it) answers with the request's extras (see GoogleSignInOptions) plus the
// chosen account's "id", "email" and "name"; the account holds the scopes asked, the email only
// when the email scope was asked, and an ID token for the web client id when one was asked. The
// last signed-in account is remembered in the app's preferences, as Play services' storage does,
// until sign-out or revoke.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.Scopes;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    /** The app whose sign-in is remembered, as Play services' storage keeps it. */
    static Context m_Store;

    private final String m_kId;
    private final String m_kEmail;
    private final String m_kName;
    private final String m_kIdToken;
    final Set<String> m_Scopes;

    private GoogleSignInAccount(String id, String email, String name, String idToken, Set<String> scopes) {
        m_kId = id;
        m_kEmail = email;
        m_kName = name;
        m_kIdToken = idToken;
        m_Scopes = scopes;
    }

    static GoogleSignInAccount fromPage(Intent data) {
        String id = data != null ? data.getStringExtra("id") : null;
        if (id == null) {
            return null;
        }
        Set<String> scopes = new HashSet<>();
        String[] asked = data.getStringArrayExtra(GoogleSignInOptions.EXTRA_SCOPES);
        if (asked != null) {
            Collections.addAll(scopes, asked);
        }
        String clientId = data.getStringExtra(GoogleSignInOptions.EXTRA_CLIENT_ID);
        return new GoogleSignInAccount(id, scopes.contains(Scopes.EMAIL) ? data.getStringExtra("email") : null,
                data.getStringExtra("name"), clientId != null ? "idtoken:" + clientId + ":" + id : null, scopes);
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    static GoogleSignInAccount remembered(Context context) {
        SharedPreferences p = store(context);
        String id = p.getString("id", null);
        return id == null ? null : new GoogleSignInAccount(id, p.getString("email", null),
                p.getString("name", null), p.getString("token", null), p.getStringSet("scopes", Set.of()));
    }

    void remember() {
        store(m_Store).edit().putString("id", m_kId).putString("email", m_kEmail).putString("name", m_kName)
                .putString("token", m_kIdToken).putStringSet("scopes", m_Scopes).apply();
    }

    static void forget(Context context) {
        store(context).edit().clear().apply();
    }

    public String getId() {
        return m_kId;
    }

    public String getEmail() {
        return m_kEmail;
    }

    public String getDisplayName() {
        return m_kName;
    }

    public String getIdToken() {
        return m_kIdToken;
    }
}
