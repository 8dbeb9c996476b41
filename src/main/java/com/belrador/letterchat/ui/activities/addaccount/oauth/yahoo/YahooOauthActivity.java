package com.belrador.letterchat.ui.activities.addaccount.oauth.yahoo;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.ui.activities.addaccount.ILoginListener;
import com.belrador.letterchat.ui.activities.addaccount.oauth.outlook.NewOutlookWebActivity;
import com.belrador.letterchat.ui.activities.main.MainActivity;

/**
 * Yahoo sign-in in the Outlook sign-in's WebView screen. Yahoo's consent page redirects to the
 * backend's OAuth address with ?code=...; that code is registered as a yahoo account (the backend
 * learns the address from Yahoo). Success opens the main screen and reports RESULT_OK to the
 * provider picker.
 */
public class YahooOauthActivity extends NewOutlookWebActivity {

    static final String REDIRECT_PATH = "v1.1/yahoooauth";

    // set once the code is sent, so a reloaded redirect page does not register twice
    boolean isRegistering;

    @Override
    protected void initBundleExtra() {
        url = "https://api.login.yahoo.com/oauth2/request_auth?client_id=YOUR_YAHOO_CLIENT_ID" +
                "&response_type=code" +
                "&redirect_uri=https%3A//oauth.example/" + REDIRECT_PATH;
    }

    /**
     * The Outlook sign-in's page settings (its cookies cleared too); the WebView client catches
     * Yahoo's redirect instead of Outlook's.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isRegistering) {
                    return;
                }
                mLayoutShow.setVisibility(View.GONE);
                if (url.contains(REDIRECT_PATH + "?")) {
                    String code = Uri.parse(url).getQueryParameter("code");
                    if (code != null) {
                        isRegistering = true;
                        mLayoutShow.setVisibility(View.VISIBLE);
                        register(code);
                    } else {
                        // The user refused access (error=access_denied) or Yahoo failed.
                        finish();
                    }
                }
            }
        });
    }

    private void register(String code) {
        loginHelper.yahooLogin(code, new ILoginListener() {
            @Override
            public void onSuccess() {
                MainActivity.start(YahooOauthActivity.this);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(CMException e) {
                ToastUtils.showShortToast(YahooOauthActivity.this, e.message);
                finish();
            }
        });
    }
}
