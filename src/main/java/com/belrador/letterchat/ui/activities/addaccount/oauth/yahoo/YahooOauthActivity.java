package com.belrador.letterchat.ui.activities.addaccount.oauth.yahoo;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.ui.activities.addaccount.ILoginListener;
import com.belrador.letterchat.ui.activities.addaccount.oauth.google.GMailLoginHelper;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.utils.Utils;

/**
 * Yahoo sign-in in a WebView. Yahoo's consent page redirects to the backend's OAuth address with
 * ?code=...; that code is registered as a yahoo account (the backend learns the address from
 * Yahoo). Success opens the main screen and reports RESULT_OK to the provider picker.
 */
public class YahooOauthActivity extends BaseActivity {

    static final String REDIRECT_PATH = "v1.1/yahoooauth";

    String url = "https://api.login.yahoo.com/oauth2/request_auth?client_id=YOUR_YAHOO_CLIENT_ID" +
            "&response_type=code" +
            "&redirect_uri=https%3A//oauth.example/" + REDIRECT_PATH;

    WebView web;
    RelativeLayout mLayoutShow;
    GMailLoginHelper loginHelper = new GMailLoginHelper();
    // set once the code is sent, so a reloaded redirect page does not register twice
    boolean isRegistering;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_outlook_web;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        setBackPressed();
        setTitle(R.string.login);
    }

    @Override
    protected void findViewById() {
        mLayoutShow = (RelativeLayout) findView(R.id.activity_new_outlook_web_show);
        mLayoutShow.setVisibility(View.VISIBLE);
        web = (WebView) findView(R.id.web_outlook);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setSaveFormData(false);
        web.clearCache(true);
        web.clearHistory();
        // Cookies of an earlier sign-in would skip straight to that account.
        Utils.clearCookies(this);
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isRegistering) {
                    return;
                }
                mLayoutShow.setVisibility(View.GONE);
                if (url.contains(REDIRECT_PATH + "?")) {
                    Uri uri = Uri.parse(url);
                    String code = uri.getQueryParameter("code");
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
        web.loadUrl(url);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (web != null)
            web.destroy();
    }
}
