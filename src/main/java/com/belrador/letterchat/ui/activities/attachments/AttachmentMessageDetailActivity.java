/*
 * Shows one message's body in a WebView and its attachments in a panel below it. findViewById
 * relies on initBundleExtra having already set msgId and authToken. It starts a request whose
 * result only decides whether the attachment panel is shown, and it reads any stored detail from
 * MessageDetailDao. initData reads that field: a stored body is rendered at once, and otherwise
 * the original message is fetched, turned into a detail and rendered. The web client sends tapped
 * links to the compose screen or to an outside viewer. onDestroy cancels pending attachment
 * downloads and the detail request.
 */
package com.belrador.letterchat.ui.activities.attachments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.widgets.emptyview.EmptyView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.MessageListApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMMessageDetail;
import com.belrador.letterchat.data.store.MessageDetailDao;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.activities.send.MessageDetailAttachmentView;
import com.belrador.letterchat.ui.activities.snooze.SnoozeManager;
import com.belrador.letterchat.ui.widgets.CustomWebView;
import com.belrador.letterchat.utils.LogUtils;

import java.io.File;
import java.net.URLDecoder;

import vic.common.network.HttpCall;
import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class AttachmentMessageDetailActivity extends BaseActivity {

    private EmptyView emptyView;
    /**
     * Renders the body through loadDataWithBaseURL. JavaScript stays off: initData disables it,
     * and the web client disables it again on every page start and finish.
     */
    private CustomWebView contentWebView;//内容
    /**
     * Overlay that is visible only while the night mode setting is on.
     */
    View darkView;
    String msgId;
    String authToken;
    /**
     * Either the stored copy from MessageDetailDao or a detail built from the server's original
     * message. While it is null, or its content is empty, updateContent shows the no-content
     * placeholder.
     */
    CMMessageDetail messageDetail;
    /**
     * Set only when the original message is fetched from the server; onDestroy cancels it if it is
     * set.
     */
    HttpCall detailCall;
    private View headerContainer;
    private MessageDetailAttachmentView attachmentView;//附件

    /**
     * getHtmlData returns a body unchanged if it contains either marker. The match is an exact,
     * case-sensitive substring, trailing space included, so "<style>p{}</style>" without the space
     * does not count as a marker.
     */
    private static final String HTML_HEAD_TAG = "<html>";
    private static final String HTML_5_HEAD_TAG = "<style> ";
    /**
     * Wrapper for bare fragments: a viewport sized to the device width, plus a style that makes
     * images fit the screen width. HTML_HEAD1 closes it.
     */
    private static final String HTML_HEAD = "<html><meta name=\"viewport\" " +
            "content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
            "<style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>";
    private static final String HTML_HEAD1 = "</body></html>";

    CustomWebView.OnScrollListener listener = new CustomWebView.OnScrollListener() {
        @Override
        public void onScroll(int l, int t, int oldl, int oldt) {
            if (headerContainer != null) {
                int marginHeight = (int) (headerContainer.getY() + headerContainer.getBottom());
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attachment_message_detail;
    }

    @Override
    protected void initBundleExtra() {
        // Both extras are set by start(). If the activity is launched another way they can be
        // null, and they are passed on to the API calls as they are.
        msgId = getIntent().getStringExtra("msg_id");
        authToken = getIntent().getStringExtra("token");
    }


    /**
     * Packs the two keys that initBundleExtra reads, so the key strings here and there must stay
     * identical.
     */
    public static void start(Context context, String msgid, String token) {
        Intent starter = new Intent(context, AttachmentMessageDetailActivity.class);
        starter.putExtra("msg_id", msgid);
        starter.putExtra("token", token);
        context.startActivity(starter);
    }

    @Override
    protected void initTitle(NavBarView navBarLayout) {
        setBackPressed();

    }

    @Override
    protected void findViewById() {
        darkView = findView(R.id.layout_message_detail_night_dark);
        contentWebView = (CustomWebView) findViewById(R.id.layout_message_detail_webView);
        emptyView = (EmptyView) findViewById(R.id.layout_message_detail_emptyview);
        attachmentView = (MessageDetailAttachmentView) findViewById(R.id.activity_message_detail_attachmentView);
        headerContainer = findViewById(R.id.layout_message_detail_header_container);
        /**
         * Get New Message Detail
         */
        MessageListApi.getNewMessageDetail(authToken, msgId, new MessageListApi.NewMessageDetailListener() {
            @Override
            public void onSucceed(CMMessageDetail detail, final CMMessage message) {

                AttachmentMessageDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A success with a null message leaves the attachment panel as it was.
                        if (message != null) {
                            checkPicAndFileData(message);
                        }
                    }
                });

            }

            @Override
            public void onFailure(int i, String s, HttpResponse httpResponse, RequestParams requestParams) {
                LogUtils.e(s);
                AttachmentMessageDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        attachmentView.setVisibility(View.GONE);
                    }
                });
            }

        });

        // Synchronous local lookup. initData checks this field, so when it is still null there the
        // original message is fetched from the server instead.
        messageDetail = MessageDetailDao.getMessageDetailById(msgId);

        /**
         *  Dark Mode
         */
        if (AppContext.getInstance().commonSetting.getNightMode()) {
            darkView.setVisibility(View.VISIBLE);
        } else {
            darkView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // Two actions are registered, but onReceive handles only the snooze action.
        filter.addAction("ACTION_SET_SNOOZE_MESSAGE");
        filter.addAction("ACTION_CONTACT");
    }

    @Override
    public void onReceive(String action, int what, Bundle extra) {
        super.onReceive(action, what, extra);
        // Stores the snooze time from the extra under its id, then runs initTitle again, which
        // here only sets up back handling.
        if (action.equals("ACTION_SET_SNOOZE_MESSAGE")) {
            SnoozeManager.getInstance().setMessageTime(extra.getString("id"), extra.getLong("item"));
            initTitle(navBarLayout);
        }

    }

    /**
     * Check PicAnd File Data
     *
     * @param message
     */
    private void checkPicAndFileData(CMMessage message) {
        // A null or empty list hides the panel, so a message with zero attachments shows no
        // attachment area.
        if (message.attachments != null && message.attachments.size() > 0) {
            attachmentView.setVisibility(View.VISIBLE);

            attachmentView.setData(message.attachments, authToken, message.msgId);
        } else {
            attachmentView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // No stored copy, so a progress indicator is shown while the original is fetched. A stored
        // copy skips the network and renders immediately.
        if (messageDetail == null) {
            emptyView.showProgress();
            detailCall = MessageListApi.getMessageOriginal(authToken, msgId, new HttpListener() {
                @Override
                public void onSucceed(HttpResponse httpResponse, RequestParams requestParams) {
                    CMMessageDetail detail = new CMMessageDetail();
                    detail.msgId = msgId;
                    // The body and its type are read from the response's original_message and
                    // message_type fields. size is the body's character count, or 0 for a null
                    // body; a 1200-character HTML body gives 1200.
                    detail.content = httpResponse.getResultJSONObject().getString("original_message");
                    detail.contentType = httpResponse.getResultJSONObject().getString("message_type");
                    detail.size = detail.content != null ? detail.content.length() : 0;
                    // The field is assigned before the UI-thread post, so updateContent reads the
                    // new detail.
                    messageDetail = detail;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.hideView();
                            updateContent();
                        }
                    });
                }

                @Override
                public void onFailure(int i, final String s, HttpResponse httpResponse, RequestParams requestParams) {
                    LogUtils.e(s);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.showEmpty();
                            // The server's error text becomes the empty view's message.
                            emptyView.setEmpty(s, null, null);
                        }
                    });
                }
            });
        } else {
            updateContent();
        }

        contentWebView.setWebViewClient(new MessageDetailWebClient());
        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);   //支持通过JS打开新的窗口
        contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");   //设置默认为utf-8
        contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        WebSettings localWebSettings = contentWebView.getSettings();
        // Turned off here, and MessageDetailWebClient turns it off again on every page start and
        // finish.
        localWebSettings.setJavaScriptEnabled(false);
        localWebSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        localWebSettings.setLoadWithOverviewMode(true);// 和setUseWideViewPort(true)一起解决网页自适应问题
        localWebSettings.setSupportZoom(true);// 用于设置webview放大
        localWebSettings.setDisplayZoomControls(false);//隐藏webview缩放按钮
        localWebSettings.setBlockNetworkImage(false);// 允许加载网络图片
        localWebSettings.setDomStorageEnabled(true);
        contentWebView.setVerticalFadingEdgeEnabled(false);
        contentWebView.setOnScrollListener(listener);
    }

    @Override
    protected void onDestroy() {
        // For each attachment that still has a pending call, the call is cancelled and cleared,
        // and the file at its path is deleted if it exists. Entries whose httpCall is null keep
        // their files.
        if (attachmentView != null && attachmentView.getChatFileModelList() != null
                && attachmentView.getChatFileModelList().size() > 0) {
            for (AttachmentModel e : attachmentView.getChatFileModelList()) {
                if (e.httpCall != null) {
                    e.httpCall.cancel();
                    e.httpCall = null;
                    File file = new File(e.path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        super.onDestroy();
        // The web view is torn down after super.onDestroy, in this order: loading stopped,
        // children removed, client detached, then destroyed.
        contentWebView.stopLoading();
        contentWebView.removeAllViews();
        contentWebView.setWebViewClient(null);
        contentWebView.destroy();
        // Null when a stored copy was rendered and no fetch was started.
        if (detailCall != null)
            detailCall.cancel();
    }

    /**
     * A null detail or an empty body hides the web view and shows a text-only "(No Content)"
     * placeholder. Any other body, whatever its contentType, is wrapped by getHtmlData and loaded
     * as UTF-8 HTML with base about:blank; then the web view is shown and the empty view hidden.
     */
    private void updateContent() {
        if (messageDetail == null || TextUtils.isEmpty(messageDetail.content)) {
            contentWebView.setVisibility(View.GONE);
            emptyView.showEmpty();
            emptyView.setEmptyWithoutIcon("(No Content)", null, null);
        } else {
            if (!TextUtils.isEmpty(messageDetail.contentType)) {
                if (messageDetail.contentType.equals("html")) {
                    contentWebView.loadDataWithBaseURL("about:blank", getHtmlData(messageDetail.content), "text/html", "utf-8", null);
                    contentWebView.setVisibility(View.VISIBLE);
                } else {
                    contentWebView.loadDataWithBaseURL("about:blank", getHtmlData(messageDetail.content), "text/html", "utf-8", null);
                    contentWebView.setVisibility(View.VISIBLE);
                }
            } else {
                contentWebView.loadDataWithBaseURL("about:blank", getHtmlData(messageDetail.content), "text/html", "utf-8", null);
            }
            contentWebView.setVisibility(View.VISIBLE);
            emptyView.hideView();
        }
    }

    /**
     * Wraps a fragment unless it already contains a marker. Example: "Hi <b>there</b>" becomes
     * HTML_HEAD + "Hi <b>there</b>" + "</body></html>", while "<html><body>Hi</body></html>" comes
     * back unchanged. The only caller, updateContent, has already ruled out null and empty text.
     */
    private String getHtmlData(String bodyHTML) {
        return (!bodyHTML.contains(HTML_HEAD_TAG) && !bodyHTML.contains(HTML_5_HEAD_TAG)) ? HTML_HEAD + bodyHTML + HTML_HEAD1 : bodyHTML;
    }


    private class MessageDetailWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url_str) {
            String link = url_str;
            try {
                // A mailto link is decoded for its address; if decoding fails, the URL is used as
                // received. Other links open as written.
                url_str = URLDecoder.decode(url_str, "utf-8");
            } catch (Exception e) {
            }
            // substring(7) drops the seven characters "mailto:", and what remains of the decoded
            // URL goes to EmailEditActivity as the email extra.
            if (url_str.startsWith("mailto")) {
                Intent intent = new Intent(AttachmentMessageDetailActivity.this, EmailEditActivity.class);
                intent.putExtra("email", url_str.substring(7));
                startActivity(intent);
            } else {
                // Non-mailto links use the undecoded original URL, so percent escapes reach the
                // outside viewer intact. If starting the viewer throws, the exception is printed
                // and the tap is still consumed.
                view.stopLoading();
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(link));
                    view.getContext().startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            contentWebView.getSettings().setJavaScriptEnabled(false);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            contentWebView.getSettings().setJavaScriptEnabled(false);
            super.onPageFinished(view, url);
            // Logs whether the page can zoom in or out once loading ends.
            Log.e("sdsd", "onPageFinished() zoom out:" + view.canZoomOut() + "  zoom in:" + view.canZoomIn());
        }
    }


}
