package com.belrador.letterchat.ui.activities.addaccount.appauth;

import android.content.Context;
import android.net.Uri;

import net.openid.appauth.AuthorizationServiceConfiguration;

/**
 * An OpenID provider the AppAuth sign-in can use: where its discovery document is, and the
 * app's client registration with it.
 */
public class IdentityProvider {

    /**
     * Google, asking for the same access as the Play services sign-in: mail, contacts and profile.
     */
    public static final IdentityProvider GOOGLE = new IdentityProvider(
            "Google",
            "https://accounts.google.com/.well-known/openid-configuration",
            "YOUR_ANDROID_CLIENT_ID.apps.googleusercontent.com",
            null,
            "com.googleusercontent.apps.YOUR_ANDROID_CLIENT_ID:/oauth2redirect",
            "openid email profile https://mail.google.com/ https://www.googleapis.com/auth/contacts.readonly");

    private final String mName;
    private final Uri mDiscoveryEndpoint;
    private final String mClientId;
    private final String mClientSecret;
    private final Uri mRedirectUri;
    private final String mScope;

    IdentityProvider(String name, String discoveryEndpoint, String clientId, String clientSecret,
                     String redirectUri, String scope) {
        mName = name;
        mDiscoveryEndpoint = Uri.parse(discoveryEndpoint);
        mClientId = clientId;
        mClientSecret = clientSecret;
        mRedirectUri = Uri.parse(redirectUri);
        mScope = scope;
    }

    /**
     * Fetches the provider's discovery document off the main thread; the callback gets the
     * endpoints, or the exception when the fetch failed.
     */
    public void retrieveConfig(Context context,
                               AuthorizationServiceConfiguration.RetrieveConfigurationCallback callback) {
        AuthorizationServiceConfiguration.fetchFromUrl(mDiscoveryEndpoint, callback);
    }

    public String getName() {
        return mName;
    }

    public String getClientId() {
        return mClientId;
    }

    /**
     * null for an installed app without a secret.
     */
    public String getClientSecret() {
        return mClientSecret;
    }

    public Uri getRedirectUri() {
        return mRedirectUri;
    }

    public String getScope() {
        return mScope;
    }
}
