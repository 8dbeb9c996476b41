// Stand-in for Google Play services' GoogleSignInAccount (not served on Maven Central).
package com.google.android.gms.auth.api.signin;

/**
 * The account the user chose in the sign-in screen.
 */
public class GoogleSignInAccount {
    private final String mEmail;
    private final String mServerAuthCode;

    public GoogleSignInAccount(String email, String serverAuthCode) {
        mEmail = email;
        mServerAuthCode = serverAuthCode;
    }

    public String getEmail() {
        return mEmail;
    }

    /**
     * Null unless the options asked for a server auth code.
     */
    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
