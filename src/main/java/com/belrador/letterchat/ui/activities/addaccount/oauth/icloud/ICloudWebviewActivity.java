/*
 * Shows the account management web page and steers the user through creating an app-specific
 * password, then hands that password back to the caller. After each page load, a repeating task
 * injects the script from ICloudLoginJSInterface and maps the string it returns to a tip text.
 * When the script reports the password is done, a button puts it in the "password" extra of an OK
 * result and finishes. The first page load's timing and URL are posted to analytics. Cookies and
 * cache are cleared before loading, and onDestroy stops the polling and destroys the web view.
 */
package com.belrador.letterchat.ui.activities.addaccount.oauth.icloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.manager.AnalyticsManager;

import java.util.TimeZone;

public class ICloudWebviewActivity extends BaseActivity {

    /**
     * This may be null if the intent has no "email" extra, and it is only used as the payload of
     * the copy analytics event.
     */
    String email;
    String url = "https://appleid.apple.com/account/manage";
    WebView webView;
    public final static String user_agent = "Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en) AppleWebKit/124 (KHTML, like Gecko) Safari/125.1";
    Handler handler;
    RelativeLayout mLayoutShow;
    TextView mTvTip;
    LinearLayout mLayoutLog;
    Button btnHere;
    public ICloudLoginJSInterface iCloudLoginJSInterface;
    /**
     * start is taken just before the load begins and finish at the first onPageFinished. Their
     * difference in milliseconds is the reported load duration.
     */
    long start, finish;
    /**
     * Limits the analytics reporting to the first page that finishes loading; later pages only
     * update the UI and restart polling.
     */
    boolean firstFinish;
    // Re-runs the helper script periodically to track the page state
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            execJs(webView);
            // Rescheduling itself keeps the script running every 200 ms until the callbacks are
            // removed, which happens only in onPageFinished (before reposting) and onDestroy.
            handler.postDelayed(this, 200);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_icloud_webview;
    }

    @Override
    protected void initBundleExtra() {
        // This runs during activity setup, before initData loads the page.
        email = getIntent().getStringExtra("email");
    }

    @Override
    protected void initTitle(NavBarView navBar) {
        setBackPressed();
        setTitle(getString(R.string.app_specific_password));
    }

    @Override
    protected void findViewById() {
        webView = (WebView) findViewById(R.id.web_icloud);
        // The Handler binds to the looper of the thread that runs this setup. The polling, and
        // with it execJs, therefore runs there too, on the main thread for an activity lifecycle
        // call.
        handler = new Handler();
        mLayoutShow = findView(R.id.activity_icloud_web_show);
        mTvTip = findView(R.id.activity_icloud_tv);
        mLayoutLog = findView(R.id.layout_back_to_log_in);
        btnHere = findView(R.id.btn_here);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The JS helper must exist before the first load, because polling starts from
        // onPageFinished and calls prepareJS on it.
        iCloudLoginJSInterface = new ICloudLoginJSInterface(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Clearing the cache and history here, and the cookies just before loading, keeps state
        // from an earlier visit out of this one.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setUserAgentString(user_agent);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        start = System.currentTimeMillis();
        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading layout is shown while a page loads, and the tip text is hidden until
                // the page finishes.
                mLayoutShow.setVisibility(View.VISIBLE);
                mTvTip.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!firstFinish) {
                    firstFinish = true;
                    finish = System.currentTimeMillis();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", url);
                    jsonObject.put("timezone", TimeZone.getDefault().getID());
                    // The duration is sent as a string; for example, start 1000 and finish 3500
                    // gives "2500".
                    AnalyticsManager.getInstance().postEvent("icloud.web_duration", 1, String.valueOf(finish - start));
                    AnalyticsManager.getInstance().postEvent("icloud.web_result", 1, jsonObject.toJSONString());
                    AnalyticsManager.getInstance().uploadEvent();
                }
                mLayoutShow.setVisibility(View.GONE);
                mTvTip.setVisibility(View.VISIBLE);
                // Removing before posting leaves at most one pending run even when several pages
                // finish in turn. The first script run comes 1 s after the page finishes, then
                // every 200 ms.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // On API 23 and above the error description is posted under the result event with
                // code 2. On older levels only a bare error event with code 2 is posted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AnalyticsManager.getInstance().postEvent("icloud.web_result", 2, error.getDescription().toString());
                    AnalyticsManager.getInstance().uploadEvent();
                } else {
                    AnalyticsManager.getInstance().postEvent("icloud.web_error", 2);
                    AnalyticsManager.getInstance().uploadEvent();
                }
                AnalyticsManager.getInstance().uploadEvent();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The base implementation cancels the load. The dialog that follows cannot be
                // dismissed and only offers Cancel, which cancels the handler and closes the
                // activity.
                super.onReceivedSslError(view, handler, error);
                AlertDialog.Builder b = new AlertDialog.Builder(ICloudWebviewActivity.this);
                // The message stays empty for any primary error other than the four listed cases.
                String message = "";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        message = ICloudWebviewActivity.this.getString(R.string.ssl_invalid);
                        break;

                    case SslError.SSL_EXPIRED:
                        message = ICloudWebviewActivity.this.getString(R.string.ssl_expired);
                        break;

                    case SslError.SSL_IDMISMATCH:
                        message = ICloudWebviewActivity.this.getString(R.string.ssl_mismatch);
                        break;

                    case SslError.SSL_UNTRUSTED:
                        message = ICloudWebviewActivity.this.getString(R.string.ssl_untrusted);
                        break;
                }
                b.setTitle(ICloudWebviewActivity.this.getString(R.string.ssl_error));
                b.setMessage(message);
                b.setCancelable(false);
                b.setNegativeButton(ICloudWebviewActivity.this.getString(R.string.others_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        finish();
                    }
                });
                final AlertDialog dialog = b.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the web view load every navigation itself instead of
                // handing the URL to another app.
                return false;
            }
        });
        mTvTip.setText(getString(R.string.login_verify));
        clearCookies(this);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    public static void clearCookies(Context context) {
        // API 22 and above clear cookies through CookieManager and flush them to storage. Older
        // levels clear them inside a CookieSyncManager sync session.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Wraps the text in a font tag for Html.fromHtml, using a lighter blue when night mode is on.
     */
    private String getBlueString(String str) {
        if (AppContext.getInstance().commonSetting.getNightMode()) {
            return "<font color=\"#ff71aafe\">" + str + "</font>";
        } else {
            return "<font color=\"#4792ff\">" + str + "</font>";
        }
    }

    public void execJs(View view) {
        String js = iCloudLoginJSInterface.prepareJS("user@mail.example", "<password>");
        // Below KitKat no script is evaluated, so the tip never changes from its initial text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, new ValueCallback<String>() {

                @Override
                public void onReceiveValue(final String s) {
                    // The result arrives JSON-encoded, so it is quoted. The checks run in order
                    // and the first match wins; a result matching none of them leaves the UI as it
                    // was.
                    if (s.contains("unknown::")) {
                        mLayoutLog.setVisibility(View.GONE);
                        mTvTip.setText(getString(R.string.login_verify));
                    } else if (s.contains("hint:security:appPass")) {
                        mLayoutLog.setVisibility(View.GONE);
                        mTvTip.setText(Html.fromHtml(getString(R.string.click) + getBlueString(getString(R.string.generate_password))));
                    } else if (s.contains("hint:homepage")) {
                        mLayoutLog.setVisibility(View.GONE);
                        mTvTip.setText(Html.fromHtml(getString(R.string.click) + getBlueString(getString(R.string.security))));
                    } else if (s.contains("account:modal")) {
                        mLayoutLog.setVisibility(View.GONE);
                        mTvTip.setText(Html.fromHtml(getString(R.string.enter_label) + getBlueString(getString(R.string.create)) + getString(R.string.button_right_corner)));
                    } else if (s.contains("done:passwd")) {
                        mTvTip.setText(getString(R.string.click));
                        mLayoutLog.setVisibility(View.VISIBLE);

                        btnHere.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsManager.getInstance().postEvent("icloud.copy", 1, email);
                                AnalyticsManager.getInstance().uploadEvent();
                                Intent intent = new Intent();
                                // The surrounding quotes are stripped and the third
                                // colon-separated field is taken. For example,
                                // "\"done:passwd:abcd\"" becomes done:passwd:abcd, which splits
                                // into done, passwd, abcd and yields abcd. A colon inside the
                                // password would cut it short.
                                intent.putExtra("password", s.replaceAll("^\"|\"$", "").split(":")[2]);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                }
            });
        }
    }
}
