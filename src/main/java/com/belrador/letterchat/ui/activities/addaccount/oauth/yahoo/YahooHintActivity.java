package com.belrador.letterchat.ui.activities.addaccount.oauth.yahoo;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;

/**
 * Shows a static Yahoo sign-in help page in a WebView. The progress shown in initData is cleared
 * with hideEmptyView once the page finishes loading.
 */
public class YahooHintActivity extends BaseActivity {

    WebView webView;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_yahoo_hint;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBar) {
        setBackPressed();
        setTitle("Yahoo Account Sign In Help");
    }

    @Override
    protected void findViewById() {
        webView = findView(R.id.web_yahoo);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        webView.loadUrl("https://help.mailapp.example/yahoo/yahoo.html");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置能够解析Javascript
        // Wide viewport with overview mode fits the page to the screen width. Zoom stays available
        // by gesture because only the native controls are hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);   //支持缩放
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        webSettings.setBlockNetworkImage(false);//显示网络图片
        webSettings.setDomStorageEnabled(true);
        showProgress();
        //Set web view client
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideEmptyView();
            }
        });
    }
}
