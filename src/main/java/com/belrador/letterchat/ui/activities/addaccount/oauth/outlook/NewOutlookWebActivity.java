/*
 * Runs an OAuth authorization-code sign-in inside a WebView. The authorize URL is built with the
 * encoded email appended as a login hint, then cookies and cache are cleared and the URL is
 * loaded. The WebViewClient checks each finished page, and when the redirect carrying a code
 * appears, it hands the code and email to loginHelper.outlookLogin. That call then opens the main
 * screen or shows a toast with the error, and in both cases the activity closes. Main-frame load
 * errors swap the page for a retry view, and certificate errors go through one confirmation dialog
 * at a time, guarded by isShowing.
 */
package com.belrador.letterchat.ui.activities.addaccount.oauth.outlook;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.addaccount.ILoginListener;
import com.belrador.letterchat.ui.activities.addaccount.oauth.google.GMailLoginHelper;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.utils.Utils;

public class NewOutlookWebActivity extends BaseActivity {

    public static final String user_agent = "Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en) AppleWebKit/124 (KHTML, like Gecko) Safari/125.1";

    protected WebView web;

    protected RelativeLayout mLayoutShow;

    /**
     * The string ends with "login_hint=" so initBundleExtra can append the encoded email directly;
     * with no email the hint stays empty.
     */
    protected String url = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize?client_id=YOUR_CLIENT_ID" +
            "&response_type=code" +
            "&response_mode=query" +
            "&redirect_uri=https%3A//oauth.example/v1.1/msoauth" +
            "&scope=openid+offline_access+profile+https:%2f%2foutlook.office.com%2fmail.readwrite+https:%2f%2foutlook.office.com%2fmail.readwrite.shared+https:%2f%2foutlook.office.com%2fmail.send+https:%2f%2foutlook.office.com%2fmail.send.shared+https:%2f%2foutlook.office.com%2fcontacts.read+https:%2f%2foutlook.office.com%2fcontacts.read.shared" +
            "&login_hint=";

    /**
     * Exchanges the authorization code taken from the redirect for an account login and reports
     * back through ILoginListener.
     */
    protected GMailLoginHelper loginHelper = new GMailLoginHelper();
    /**
     * Read from the intent and used twice: as the login hint in the URL and as the account passed
     * with the code.
     */
    String email;

    // true while the SSL error dialog is waiting for the user
    boolean isShowing;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_outlook_web;
    }

    @Override
    protected void initBundleExtra() {
        email = getIntent().getStringExtra("email");
        if (!TextUtils.isEmpty(email))
            url += Uri.encode(email);
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        setBackPressed();
        setTitle(R.string.login);
    }

    @Override
    protected void findViewById() {
        mLayoutShow = (RelativeLayout) findView(R.id.activity_new_outlook_web_show);
        // The overlay is visible from the start and is hidden by the first finished page.
        mLayoutShow.setVisibility(View.VISIBLE);
        web = (WebView) findView(R.id.web_outlook);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        web.getSettings().setJavaScriptEnabled(true);
        web.clearCache(true);
        web.clearHistory();
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setAppCacheEnabled(true);
        web.getSettings().setSaveFormData(false);
        web.getSettings().setLoadsImagesAutomatically(true);

        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setSupportZoom(false);

        // Cookies and cache are cleared so the sign-in page starts without a stored session from
        // an earlier login.
        Utils.clearCookies(this);
        web.loadUrl(url);

        web.setWebChromeClient(new WebChromeClient(){});
        web.setWebViewClient(new WebViewClient() {
            String authCode;
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideEmptyView();
                mLayoutShow.setVisibility(View.GONE);
                // The check looks for the redirect path followed directly by the code parameter.
                // For ".../v1.1/msoauth?code=XYZ&state=1", getQueryParameter("code") returns
                // "XYZ".
                if (url.contains("v1.1/msoauth?code=")) {
                    // The overlay is shown again because the page has finished, but the code
                    // exchange is still running.
                    mLayoutShow.setVisibility(View.VISIBLE);
                    Uri uri = Uri.parse(url);
                    authCode = uri.getQueryParameter("code");
                    loginHelper.outlookLogin(email, authCode, new ILoginListener() {

                        @Override
                        public void onSuccess() {
                            // Events are posted and then uploaded right away, and then the
                            // activity finishes so that back does not return to the sign-in page.
                            AnalyticsManager.getInstance().postEvent("windows.success", 1, "");
                            AnalyticsManager.getInstance().uploadEvent();
                            MainActivity.start(NewOutlookWebActivity.this);
                            finish();
                        }

                        @Override
                        public void onError(CMException e) {
                            AnalyticsManager.getInstance().postEvent("windows.fail", 1, "");
                            AnalyticsManager.getInstance().uploadEvent();
                            // Shows the exception's message and closes the activity, so a new
                            // attempt starts this screen again.
                            ToastUtils.showShortToast(NewOutlookWebActivity.this,e.message);
                            finish();
                        }
                    });
                }
                else if (url.contains("error=access_denied")) {

                }
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures other than a host lookup error hide the page and show
                // the retry view. Errors on subresources change nothing.
                if (request.isForMainFrame() && error.getErrorCode() != WebViewClient.ERROR_HOST_LOOKUP) {
                    view.setVisibility(View.GONE);
                    showEmptyView(R.mipmap.icon_warning,getString(R.string.error_text), getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.setVisibility(View.VISIBLE);
                            // Reloads the activity's full authorize URL, not the page that failed,
                            // so the flow starts over with the same login hint.
                            view.loadUrl(url);
                        }
                    });
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                // Only one dialog can be open at a time; isShowing is reset only by its two
                // buttons.
                if (!isShowing) {
                    isShowing = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewOutlookWebActivity.this);
                    String message = "";
                    // Any primary error outside these four cases leaves the message empty, and the
                    // dialog shows only its title.
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_NOTYETVALID:
                            message = getString(R.string.ssl_invalid);
                            break;
                        case SslError.SSL_EXPIRED:
                            message = getString(R.string.ssl_expired);
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = getString(R.string.ssl_mismatch);
                            break;
                        case SslError.SSL_UNTRUSTED:
                            message = getString(R.string.ssl_untrusted);
                            break;
                    }
                    builder.setTitle(getString(R.string.ssl_error));
                    builder.setMessage(message);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both buttons cancel the pending load. The negative button also
                            // closes the activity, while OK only dismisses the dialog and leaves
                            // the page as it is.
                            isShowing = false;
                            handler.cancel();
                        }
                    });
                    builder.setNegativeButton(R.string.others_CANCEL, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isShowing = false;
                            handler.cancel();
                            finish();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else {
                    // another certificate error while the user has not decided yet: do not trust it
                    handler.cancel();
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the WebView when the activity ends so it does not outlive it.
        if (web != null)
            web.destroy();
    }
}
