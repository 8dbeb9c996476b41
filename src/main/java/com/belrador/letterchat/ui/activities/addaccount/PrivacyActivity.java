/*
 * Shows a fixed privacy page in a WebView under a title bar with back navigation.
 */
package com.belrador.letterchat.ui.activities.addaccount;

import android.os.Bundle;
import android.webkit.WebView;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;

public class PrivacyActivity extends BaseActivity {

    WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        setBackPressed();
        navBarView.setTitle(R.string.add_account_privacy);
    }

    @Override
    protected void findViewById() {
        mWebView = (WebView) findView(R.id.layout_privacy_web);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mWebView.loadUrl("https://docs.example/public/privacy.html");
    }

    /**
     * Stops loading, removes child views, detaches the client and then destroys the WebView. This
     * keeps it from working on after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.setWebViewClient(null);
            mWebView.destroy();
        }
    }
}
