package com.belrador.letterchat.ui.activities.addaccount.appauth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.ui.activities.addaccount.ILoginListener;
import com.belrador.letterchat.ui.activities.addaccount.oauth.google.GMailLoginHelper;
import com.belrador.letterchat.ui.activities.main.MainActivity;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.GrantTypeValues;
import net.openid.appauth.NoClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the AppAuth sign-in comes back. The authorization code is exchanged at the token endpoint
 * of the discovery document (the code verifier stays on this device, so only this app can
 * redeem it), and the refresh token is registered with the backend as the Gmail account's grant.
 * Success opens the main screen; any failure is shown and the screen closes.
 */
public class TokenActivity extends BaseActivity {

    private static final String EXTRA_DISCOVERY_DOC = "discoveryDoc";
    private static final String EXTRA_CLIENT_SECRET = "clientSecret";
    private static final String EXTRA_EMAIL = "email";

    private AuthorizationService mAuthService;
    private GMailLoginHelper mLoginHelper = new GMailLoginHelper();
    private String mEmail;
    private String mClientSecret;
    private AuthorizationServiceDiscovery mDiscoveryDoc;

    /**
     * The intent AppAuth completes with the authorization result and starts when the user is done.
     */
    public static PendingIntent createPostAuthorizationIntent(Context context, AuthorizationRequest request,
                                                              AuthorizationServiceDiscovery discoveryDoc,
                                                              String clientSecret, String email) {
        Intent intent = new Intent(context, TokenActivity.class);
        if (discoveryDoc != null) {
            intent.putExtra(EXTRA_DISCOVERY_DOC, discoveryDoc.docJson.toString());
        }
        intent.putExtra(EXTRA_CLIENT_SECRET, clientSecret);
        intent.putExtra(EXTRA_EMAIL, email);
        // AppAuth adds the result to this intent, so it must stay mutable.
        return PendingIntent.getActivity(context, request.hashCode(), intent, 0);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initBundleExtra() {
        mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
        mClientSecret = getIntent().getStringExtra(EXTRA_CLIENT_SECRET);
        String discovery = getIntent().getStringExtra(EXTRA_DISCOVERY_DOC);
        if (discovery != null) {
            try {
                mDiscoveryDoc = new AuthorizationServiceDiscovery(new JSONObject(discovery));
            } catch (JSONException | AuthorizationServiceDiscovery.MissingArgumentException e) {
                mDiscoveryDoc = null;
            }
        }
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        setBackPressed();
        setTitle(R.string.login);
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mAuthService = new AuthorizationService(this);
        AuthorizationResponse response = AuthorizationResponse.fromIntent(getIntent());
        AuthorizationException ex = AuthorizationException.fromIntent(getIntent());
        if (response == null || response.authorizationCode == null) {
            onFailed(ex != null && ex.errorDescription != null ? ex.errorDescription : getString(R.string.please_try_again));
            return;
        }
        showProgress();
        exchangeCode(response);
    }

    private void exchangeCode(AuthorizationResponse response) {
        AuthorizationRequest request = response.request;
        AuthorizationServiceConfiguration configuration = mDiscoveryDoc != null
                ? new AuthorizationServiceConfiguration(mDiscoveryDoc) : request.configuration;
        TokenRequest tokenRequest = new TokenRequest.Builder(configuration, request.clientId)
                .setGrantType(GrantTypeValues.AUTHORIZATION_CODE)
                .setAuthorizationCode(response.authorizationCode)
                .setRedirectUri(request.redirectUri)
                .setCodeVerifier(request.codeVerifier)
                .build();
        ClientAuthentication clientAuth = TextUtils.isEmpty(mClientSecret)
                ? NoClientAuthentication.INSTANCE : new ClientSecretBasic(mClientSecret);
        mAuthService.performTokenRequest(tokenRequest, clientAuth, new AuthorizationService.TokenResponseCallback() {
            @Override
            public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException ex) {
                if (isFinishing()) {
                    return;
                }
                if (tokenResponse == null || TextUtils.isEmpty(tokenResponse.refreshToken)) {
                    onFailed(ex != null && ex.errorDescription != null ? ex.errorDescription : getString(R.string.please_try_again));
                    return;
                }
                register(tokenResponse.refreshToken);
            }
        });
    }

    private void register(String grant) {
        mLoginHelper.gmailLogin(mEmail, grant, new ILoginListener() {
            @Override
            public void onSuccess() {
                hideEmptyView();
                MainActivity.start(TokenActivity.this);
                finish();
            }

            @Override
            public void onError(CMException e) {
                onFailed(e.message);
            }
        });
    }

    private void onFailed(String message) {
        hideEmptyView();
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(this, message);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAuthService != null) {
            mAuthService.dispose();
        }
    }
}
