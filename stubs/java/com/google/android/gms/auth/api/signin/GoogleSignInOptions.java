// Stand-in for Google Play services' GoogleSignInOptions: the scopes asked (profile for
// DEFAULT_SIGN_IN, games_lite for DEFAULT_GAMES_SIGN_IN, plus email when asked) and the web client
// id an ID token is asked for. The sign-in page's Intent carries them as the extras "scopes" and
// "serverClientId".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_CLIENT_ID = "serverClientId";

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(Set.of(Scopes.PROFILE), null);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(Set.of(Scopes.GAMES_LITE), null);

    private final Set<String> m_Scopes;
    private final String m_kServerClientId;

    GoogleSignInOptions(Set<String> scopes, String serverClientId) {
        m_Scopes = scopes;
        m_kServerClientId = serverClientId;
    }

    public Scope[] getScopeArray() {
        return m_Scopes.stream().map(Scope::new).toArray(Scope[]::new);
    }

    Intent signInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra(EXTRA_SCOPES, m_Scopes.toArray(new String[0]))
                .putExtra(EXTRA_CLIENT_ID, m_kServerClientId);
    }

    public static final class Builder {
        private final Set<String> m_Scopes;
        private String m_kServerClientId;

        public Builder(GoogleSignInOptions options) {
            m_Scopes = new LinkedHashSet<>(options.m_Scopes);
            m_kServerClientId = options.m_kServerClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            m_kServerClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            m_Scopes.add(Scopes.EMAIL);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(m_Scopes, m_kServerClientId);
        }
    }
}
