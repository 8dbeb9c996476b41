// Stand-in for Google Play services' GoogleSignInOptions (not served on Maven Central).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a sign-in asks for: scopes, e-mail, profile, a server auth code, and the account to preselect.
 */
public class GoogleSignInOptions {
    /**
     * This default asks for no profile, unlike Play services' DEFAULT_SIGN_IN, which requests the
     * user's ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(Collections.<Scope>emptyList(), false, false, null, null);

    private final List<Scope> mScopes;
    private final boolean mEmailRequested;
    private final boolean mProfileRequested;
    private final String mServerClientId;
    private final String mAccountName;

    private GoogleSignInOptions(List<Scope> scopes, boolean emailRequested, boolean profileRequested,
                                String serverClientId, String accountName) {
        mScopes = Collections.unmodifiableList(new ArrayList<>(scopes));
        mEmailRequested = emailRequested;
        mProfileRequested = profileRequested;
        mServerClientId = serverClientId;
        mAccountName = accountName;
    }

    public List<Scope> getScopes() {
        return mScopes;
    }

    /**
     * Non-null only when requestServerAuthCode was called.
     */
    public String getServerClientId() {
        return mServerClientId;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public static final class Builder {
        private final List<Scope> mScopes = new ArrayList<>();
        private boolean mEmailRequested;
        private boolean mProfileRequested;
        private String mServerClientId;
        private String mAccountName;

        public Builder(GoogleSignInOptions options) {
            mScopes.addAll(options.mScopes);
            mEmailRequested = options.mEmailRequested;
            mProfileRequested = options.mProfileRequested;
            mServerClientId = options.mServerClientId;
            mAccountName = options.mAccountName;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            addScope(scope);
            for (Scope s : scopes) {
                addScope(s);
            }
            return this;
        }

        private void addScope(Scope scope) {
            if (!mScopes.contains(scope)) {
                mScopes.add(scope);
            }
        }

        /**
         * The flag changes nothing in this stub, since the typed address always comes back; in
         * Play services getEmail is null unless email was requested.
         */
        public Builder requestEmail() {
            mEmailRequested = true;
            return this;
        }

        public Builder requestProfile() {
            mProfileRequested = true;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public Builder setAccountName(String accountName) {
            mAccountName = accountName;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mScopes, mEmailRequested, mProfileRequested, mServerClientId, mAccountName);
        }
    }
}
