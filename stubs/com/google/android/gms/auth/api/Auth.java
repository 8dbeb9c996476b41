// Stand-in for Google Play services' Auth entry point (not served on Maven Central).
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Sign-in goes through SignInHubActivity, where the user types the account's address.
 */
public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    private static final class SignInApi implements GoogleSignInApi {

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = client.getApiOptions(GOOGLE_SIGN_IN_API);
            if (options == null) {
                throw new IllegalStateException("GoogleApiClient was not built with Auth.GOOGLE_SIGN_IN_API");
            }
            Intent intent = new Intent(client.getContext(), SignInHubActivity.class);
            intent.putExtra(SignInHubActivity.EXTRA_ACCOUNT_NAME, options.getAccountName());
            intent.putExtra(SignInHubActivity.EXTRA_SCOPES, scopeUris(options));
            intent.putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
            return intent;
        }

        private static String[] scopeUris(GoogleSignInOptions options) {
            String[] uris = new String[options.getScopes().size()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = options.getScopes().get(i).getScopeUri();
            }
            return uris;
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            String email = data.getStringExtra(SignInHubActivity.EXTRA_EMAIL);
            if (TextUtils.isEmpty(email)) {
                return new GoogleSignInResult(null, new Status(Status.CANCELED));
            }
            // The account here carries only the typed address and an auth code; Play services'
            // account also has the ID, display name and tokens that were requested.
            GoogleSignInAccount account = new GoogleSignInAccount(email,
                    data.getStringExtra(SignInHubActivity.EXTRA_SERVER_AUTH_CODE));
            return new GoogleSignInResult(account, new Status(Status.SUCCESS));
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            if (!client.isConnected()) {
                return new PendingResult<>(new Status(Status.SIGN_IN_REQUIRED));
            }
            // Nothing is revoked in this stub: a connected client gets SUCCESS at once, whereas
            // Play services revokes the app's granted access on Google's side.
            return new PendingResult<>(new Status(Status.SUCCESS));
        }
    }
}
