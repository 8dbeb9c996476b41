package com.belrador.letterchat.ui.activities.addaccount.oauth.yahoo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.utils.LogUtils;

import java.util.TimeZone;

/**
 * Opens Yahoo's account security page and, once it lands there, injects the login script built
 * from the email and password extras. Ends with RESULT_OK when the script reports "done".
 */
public class YahooWebviewActivity extends BaseActivity {

    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PASSWORD = "password";
    WebView webView;
    String url = "https://login.yahoo.com/account/security";
    private YahooLoginJSInterface yahooLoginJSInterface;
    String email, pwd;
    private int exeJsTime = 0;
    /**
     * True until the first finished or failed load after start or Refresh. It gates the single
     * web_duration event and the one-time hiding of the forgot link.
     */
    boolean isFirst = true;
    RelativeLayout mLayoutTip;
    LinearLayout mLayoutShow;
    Handler handler;
    boolean isError;

    long startTime;
    long finishTime;

    /**
     * Posted when the security page finishes and reposted after a "toggle" result, so the script
     * can run several times.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            execJs(webView);
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_yahoo_webview;
    }

    @Override
    protected void initBundleExtra() {
        email = getIntent().getStringExtra(EXTRA_EMAIL);
        pwd = getIntent().getStringExtra(EXTRA_PASSWORD);
    }

    @Override
    protected void initTitle(NavBarView navBar) {
        setBackPressed();
        setTitle("AUTHORIZE APPS");
        navBar.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
                menu.addItem(0, 0, "Refresh", true);
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {
            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                int itemId = item.getItemId();
                if(itemId == 0){
                    // Same reset as the RETRY button: the next load posts a fresh web_duration and
                    // shows the loading overlay again.
                    isFirst = true;
                    startTime = System.currentTimeMillis();
                    hideEmptyView();
                    mLayoutShow.setVisibility(View.VISIBLE);
                    webView.reload();
                }
                return false;
            }
        });
    }

    @Override
    protected void findViewById() {
        webView = findView(R.id.web_yahoo);
        mLayoutTip = findView(R.id.activity_yahoo_tv_tip);
        mLayoutShow = findView(R.id.activity_yahoo_web_show);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        handler = new Handler();
        yahooLoginJSInterface = new YahooLoginJSInterface(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置能够解析Javascript

        // Drops cached pages and history so the login starts from a fresh fetch.
        webView.clearCache(true);
        webView.clearHistory();

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mLayoutShow.setVisibility(View.VISIBLE);
        clearCookies(this);
        webView.loadUrl(url);
        //Set web view client
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset on every page start so one failed load does not mark later loads as
                // errors.
                isError = false;
            }
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // If an error was reported for this load, the retry screen replaces the page.
                if(isError){
                    mLayoutTip.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    showEmptyView(R.mipmap.icon_warning, "error", "RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isFirst = true;
                            startTime = System.currentTimeMillis();
                            hideEmptyView();
                            mLayoutShow.setVisibility(View.VISIBLE);
                            view.reload();
                        }
                    });
                }else{
                    hideEmptyView();
                    mLayoutShow.setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(url)){
                        // URLs containing "Flogin.yahoo.com" are shown to the user with the tip.
                        // Every such load reports the URL and the device time zone.
                        if(url.contains("Flogin.yahoo.com")){
                            JSONObject jsonObject = new JSONObject();
                            if(isFirst){
                                execJsHidden(view);
                                finishTime = System.currentTimeMillis();
                                isFirst = false;
                                //web_duration
                                AnalyticsManager.getInstance().postEvent("yahoo.web_duration", 1, String.valueOf(finishTime-startTime));
                            }
                            //发送日志
                            jsonObject.put("url", url);///返回的链接
                            jsonObject.put("timezone", TimeZone.getDefault().getID());
                            AnalyticsManager.getInstance().postEvent("yahoo.web_result", 1, jsonObject.toJSONString());//返回链接错误（url、手机的时区）
                            AnalyticsManager.getInstance().uploadEvent();
                            mLayoutTip.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.VISIBLE);
                        }else if(url.contains("account/security")){//先隐藏主界面，
                            webView.setVisibility(View.INVISIBLE);
                            mLayoutShow.setVisibility(View.VISIBLE);
                            mLayoutTip.setVisibility(View.GONE);
                            //然后去执行yahooLoginJSInterface构造的JS脚本
                            handler.removeCallbacks(runnable);
                            handler.post(runnable);
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) {
                    return;
                }
                isError = true;
                // Only the first outcome after start or Refresh posts web_duration, with code 1 on
                // finish and 2 on error.
                if(isFirst){
                    finishTime = System.currentTimeMillis();
                    isFirst = false;
                    //web_duration
                    AnalyticsManager.getInstance().postEvent("yahoo.web_duration", 2, String.valueOf(finishTime-startTime));
                }
                //发送日志
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AnalyticsManager.getInstance().postEvent("yahoo.web_result", 2, error.getDescription().toString());//加载错误，不能加载页面（网络错误）
                    AnalyticsManager.getInstance().uploadEvent();
                }else{
                    AnalyticsManager.getInstance().postEvent("yahoo.web_error", 2);
                    AnalyticsManager.getInstance().uploadEvent();
                }

                mLayoutShow.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView follow every navigation and redirect itself.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the timer, so web_duration spans from the last resume or Refresh to
        // the first load result.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null){
            handler.removeCallbacks(runnable);
        }
        if(webView != null){
            webView.destroy();
        }
    }

    /**
     * evaluateJavascript exists only from API 19; below that nothing runs.
     */
    public void execJsHidden(View v){
        String code = "var mbr=document.getElementById('mbr-forgot-link');if(mbr){mbr.style.visibility='hidden';}";
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(code, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }

    /**
     * The script's return value arrives JSON-encoded, hence the quoted comparisons. "done"
     * finishes with RESULT_OK and "toggle" reruns the script after 1500 ms. The other listed
     * states do nothing and schedule no retry.
     */
    public void execJs(View v){
        final String code = yahooLoginJSInterface.prepareJS(email, pwd);
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(code, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogUtils.d("YahooLogin-JsEval:", value);
                    if(value.equals("\"done\"")){
                        AnalyticsManager.getInstance().postEvent("yahoo.done", email);
                        AnalyticsManager.getInstance().uploadEvent();
                        setResult(RESULT_OK);
                        finish();
                    }else if(value.equals("\"login-username\"")){//用户名
                    }else if(value.equals("\"passwd\"")){//密码
                    }else if(value.equals("\"Invalid password. Please try again.\"")){//密码错误
                    }else if(value.equals("\"toggle\"")){//同意
                        handler.postDelayed(runnable, 1500);
                    }
                }
            });
        }
    }

    /**
     * Clears every WebView cookie in the app, not only Yahoo's. API 22 and up uses
     * removeAllCookies with flush; older versions go through CookieSyncManager.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= 22) {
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }
}
