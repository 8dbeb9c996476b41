// Stand-in for Google Play services' GoogleSignInResult (not served on Maven Central).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * A status plus, on success, the signed-in account.
 */
public class GoogleSignInResult {
    private final Status mStatus;
    private final GoogleSignInAccount mSignInAccount;

    public GoogleSignInResult(GoogleSignInAccount signInAccount, Status status) {
        mSignInAccount = signInAccount;
        mStatus = status;
    }

    public boolean isSuccess() {
        return mStatus.isSuccess() && mSignInAccount != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return mSignInAccount;
    }
}
