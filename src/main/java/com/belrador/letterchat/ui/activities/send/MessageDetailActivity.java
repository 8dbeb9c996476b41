/*
 * Shows one email message and lets the user act on it from the same screen. initBundleExtra
 * resolves the message and its thread from the launch intent, marks the message read, and looks up
 * a cached detail body. findViewById and initData read that message: they wire the views and the
 * keyboard and emoji handling, then either render the cached body or fetch the original from the
 * server, store it, and render it in a WebView. The nav bar menu and the chat-style input bar turn
 * user actions into MessageOperations calls, reply through MessageList, or open other activities
 * whose results come back through onActivityResult.
 */
package com.belrador.letterchat.ui.activities.send;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.FileUtils;
import com.common.lib.utils.ToastUtils;
import com.common.widgets.emptyview.EmptyView;
import com.common.widgets.filebrowser.FileMainActivity;
import com.crashlytics.android.Crashlytics;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.api.EmailApi;
import com.belrador.letterchat.api.MessageListApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.AggregatedFolders;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.center.MessageOperations;
import com.belrador.letterchat.center.ThreadAssembler;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMMessageDetail;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.MessageDetailDao;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.message.ResizeRelativeLayout;
import com.belrador.letterchat.ui.activities.message.layout.MessageDetailHeaderLayout;
import com.belrador.letterchat.ui.activities.photobrowser.MD5;
import com.belrador.letterchat.ui.activities.photobrowser.compress.CompressPhotoActivity;
import com.belrador.letterchat.ui.activities.snooze.SnoozeManager;
import com.belrador.letterchat.ui.activities.thread.MoveToActivity;
import com.belrador.letterchat.ui.activities.thread.actions.ActionHelper;
import com.belrador.letterchat.ui.utils.ChooseImageUtils;
import com.belrador.letterchat.ui.views.chatbar.ChatBarPathUtil;
import com.belrador.letterchat.ui.views.chatbar.ChatInputToolBar;
import com.belrador.letterchat.ui.widgets.CustomWebView;
import com.belrador.letterchat.utils.ListUtils;
import com.belrador.letterchat.utils.LogUtils;
import com.belrador.letterchat.utils.ScreenUtils;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import vic.common.network.HttpCall;
import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

/**
 * The fields message, thread, messageList and messageDetail are filled in initBundleExtra, and
 * almost every later callback reads them. Once initBundleExtra returns, message is never null,
 * because both branches assign it before any return.
 */
public class MessageDetailActivity extends BaseActivity
{
    /**
     * Full-screen overlay, shown only when the app's night mode setting is on.
     */
    private View darkView;
    /**
     * Holds the file handed to the camera so that the camera return branch of onActivityResult can
     * find the captured photo.
     */
    protected File fileCamera;
    private ResizeRelativeLayout rootView;
    private ChatInputToolBar inputBarLayout;
    CMMessage message;
    CMThread thread;
    /**
     * Null until a stored detail is found or the network fetch in initData succeeds; updateContent
     * shows the empty view while it is null.
     */
    CMMessageDetail messageDetail;
    private EmptyView emptyView;

    /**
     * True while the user has asked for the emoji or attachment panel. The keyboard listener reads
     * it to decide whether the panel survives the keyboard closing.
     */
    private boolean isShowEmoji = false;
    /**
     * Updated from the soft keyboard listener on every root resize, not at the moment the keyboard
     * is asked to show or hide.
     */
    private boolean isShowKeyBoard = false;
    private MessageDetailAttachmentView attachmentView;
    private CustomWebView contentWebView;

    private View headerContainer;

    /**
     * Both request codes share one switch in onActivityResult with the literal codes 2, 3, 1000,
     * 10000 and 10001. Case labels cannot repeat, so these values must stay distinct from those.
     */
    private final static int REQUEST_CODE_ATTACHMENT = 0x12c;
    private final static int REQUEST_CODE_MOVE_TO = 0x190;
    MessageList messageList;
    /**
     * getHtmlData treats a body containing this marker, trailing space included, or HTML_HEAD_TAG
     * as a complete document and leaves it unwrapped.
     */
    private static final String HTML_5_HEAD_TAG = "<style> ";
    private static final String HTML_HEAD_TAG = "<html>";
    /**
     * Prefix used to wrap bare fragments. The viewport meta tag fits the page to the screen width,
     * and the img rule keeps images from overflowing it. HTML_HEAD1 closes what this prefix opens.
     */
    private static final String HTML_HEAD = "<html><meta name=\"viewport\" content=\"width=device-width, "
            + "initial-scale=1.0, user-scalable=no\"> "
            + "<style>img{max-width: 100%; width:auto; height:auto;}</style>"
            + "</head><body>";
    private static final String HTML_HEAD1 = "</body></html>";

    /**
     * Kept so that onDestroy can cancel the detail request if the screen closes while it is still
     * running.
     */
    HttpCall detailCall;
    MessageDetailHeaderLayout headerLayout;
    View shader;
    RelativeLayout layoutUnSubscribe, layoutUnSubscribeGif;
    TextView tvUnSubscibeTip, tvTvUnSubscibe;
    GifImageView gifImageView;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_message_detail;
    }

    /**
     * The emoji panel is removed on pause and its flag reset, so returning to the screen never
     * shows a stale panel that the keyboard listener thinks is closed.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        inputBarLayout.removeEmojiView();
        isShowEmoji = false;
    }

    /**
     * Handles two launch forms. One passes a serialized CMMessage under "item". The other passes
     * only ids, and a stub CMMessage is then built from the cached thread. Either way the message
     * is marked read, and messageList and messageDetail are prepared for later callbacks.
     */
    @Override
    protected void initBundleExtra()
    {
        message = (CMMessage) getIntent().getSerializableExtra("item");
        String msgId;
        if(message != null)
        {
            msgId = message.msgId;
            // Looks up the thread in the in-memory list for this account and folder. When it is
            // missing, a thread is assembled from the message itself, so that MessageList and the
            // input bar still have a thread.
            thread = ThreadListCenter.obtainThreadListCenter(message.accountId, message.folder).getThreadById(message.threadId);
            if(thread == null)
            {
                thread = ThreadAssembler.createThreadByMessage(message.accountId, message);
            }

        }
        else
        {
            msgId = getIntent().getStringExtra("message_id");
            String accountId = getIntent().getStringExtra("account_id");
            String folder = getIntent().getStringExtra("folder");
            String threadId = getIntent().getStringExtra("thread_id");
            message = new CMMessage();
            message.msgId = msgId;
            message.threadId = threadId;
            message.accountId = accountId;
            thread = ThreadListCenter.obtainThreadListCenter(accountId, folder).getThreadById(threadId);
            // With only ids to go on and no cached thread, there is nothing to copy headers from,
            // so the screen finishes.
            if(thread == null)
            {
                finish();
                return;
            }
            // The stub message takes its header fields from the thread. starred becomes true for
            // any positive flagged count, for example flagged 2 gives true and 0 gives false.
            message.sendts = thread.sendts;
            message.subject = thread.subject;
            message.snippet = thread.snippet;
            message.from = thread.from;
            message.to = thread.to;
            message.cc = thread.cc;
            message.bcc = thread.bcc;
            message.folder = thread.folderTag;
            message.attachments = thread.attachments;
            message.starred = thread.flagged > 0;
        }
        // The message is marked read only when its account is known and it is not already read.
        // markAsRead takes a list, so a one-element list is built.
        CMAccount account = AccountCenter.getInstance().getAccountByMailbox(message.accountId);
        if(account != null && !message.read_status)
        {
            List<CMMessage> list = new ArrayList<CMMessage>(1);
            list.add(message);
            MessageOperations.markAsRead(account, list, true);
        }
        // messageList is the thread-bound list used later to reply and to drop the message from
        // memory after trashing. A null detail from the store means initData must fetch the body.
        messageList = MessageList.obtainMessageList(thread);
        messageDetail = MessageDetailDao.getMessageDetailById(msgId);
    }

    /**
     * Null-safe read of the starred flag, used both for menu labels and to pick the flag or unflag
     * direction.
     */
    boolean isMessageFlagged()
    {
        return message != null && message.starred;
    }

    /**
     * Called at startup and again from onReceive after a snooze change, so the menu is rebuilt
     * from the message's current folder and flag state each time.
     */
    @Override
    protected void initTitle(NavBarView navBarView)
    {
        setBackPressed();
        navBarView.setOnNavBarMenuListener(new OnNavBarMenuListener()
        {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu)
            {
                // The folder's action mask picks the labels. With bit 8 set, the archive item is
                // shown as a move back to the inbox. With bit 0x10 set, the trash item reads as
                // undo delete.
                int actionMask = ActionHelper.getActionMaskByFolderTag(message.getAccount(), message.folder, 0);
                menu.addItem(MENU_MOVE_TO, R.mipmap.icon_folders_folder, getResources().getString(R.string.others_Move_to), true);
                menu.addItem(MENU_ARCHIVE, (actionMask & 8) != 0 ? R.mipmap.move_to_inbox :
                                R.mipmap.icon_folders_archive,
                        (actionMask & 8) != 0 ? getString(R.string.inbox) :
                                getString(R.string.others_Archive), true);
                menu.addItem(MENU_TRASH, R.mipmap.icon_folders_trash, (actionMask & 0x10) != 0 ?
                        getString(R.string.undo_delete) : getString(R.string.others_Trash), true);
                //更多操作项
                menu.addItem(MENU_FORWARD, 0, getResources().getString(R.string.attachment_Forward), false);
                menu.addItem(MENU_REPLY_FROM, 0, getResources().getString(R.string.send_Reply), false);
                if(message != null)
                {
                    // Reply-all is offered unless exactly one recipient exists across to, cc and
                    // bcc. For example, to has 1 and cc and bcc are null, so the count is 1 and
                    // the item is hidden. With to 2 and cc 1 the count is 3 and it is shown.
                    if(countRecipients(message.to, message.cc, message.bcc) != 1)
                    {
                        menu.addItem(MENU_REPLY_ALL, 0, getResources().getString(R.string.send_Reply_To_All), false);
                    }
                }

                menu.addItem(MENU_FLAGGED, 0, isMessageFlagged() ? getResources().getString(R.string.send_UnFlag) :
                        getResources().getString(R.string.flag), false);
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu)
            {

            }

            // Every action works on a one-element list because MessageOperations takes lists. The
            // handler always returns false.
            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item)
            {
                final CMAccount account = messageList.getOwnerAccount();
                List<CMMessage> messages = new ArrayList<CMMessage>();
                messages.add(message);
                switch(item.getItemId())
                {
                    case MENU_ARCHIVE:
                        int actionMask = ActionHelper.getActionMaskByFolderTag(message.getAccount(), message.folder, 0);
                        // The mask is computed again at click time. With bit 8 set, the message is
                        // moved to the "Inbox" folder, and the break skips the archive path below.
                        // If the account has no such folder, nothing happens.
                        if((actionMask & 8) != 0)
                        {
                            EmailFolderModel archiveFolderModel = account.getFolderById("Inbox");
                            if(archiveFolderModel != null)
                            {
                                item.setIcon(R.mipmap.icon_folders_archive);
                                ToastUtils.showShortToast(MessageDetailActivity.this, getResources().getString(R.string.send_Inbox));
                                MessageOperations.moveTo(message.getAccount(), messages, archiveFolderModel.folderTag, archiveFolderModel);
                            }
                            break;
                        }
                        // Archives only when the account has an "Archive" folder, then swaps the
                        // icon to the move-to-inbox icon.
                        EmailFolderModel archiveFolderModel = account.getFolderById("Archive");
                        if(archiveFolderModel != null)
                        {
                            AnalyticsManager.getInstance().postEvent("archive.archive_source", 11,
                                    "msg:"+ message.msgId);
                            MessageOperations.moveTo(message.getAccount(), messages, archiveFolderModel.folderTag,
                                    archiveFolderModel);
                            item.setIcon(R.mipmap.move_to_inbox);
                            ToastUtils.showShortToast(MessageDetailActivity.this,
                                    getResources().getString(R.string.send_Archived));
                        }
                        break;
                    case MENU_FLAGGED:
                        // The analytics event is chosen from the state before the toggle, and
                        // flagMessages receives the opposite of the current state.
                        if(isMessageFlagged()){
                            AnalyticsManager.getInstance().postEvent("flag_unflag.unflag_source", 12, "msg:"+ message.msgId);
                        }else {
                            AnalyticsManager.getInstance().postEvent("flag_unflag.flag_source", 12, "msg:"+ message.msgId);
                        }
                        MessageOperations.flagMessages(message.getAccount(), messages, !isMessageFlagged());
                        Bundle bundle = new Bundle();
                        bundle.putString("msg_id", message.msgId);
                        // The broadcast and the new title read isMessageFlagged after
                        // flagMessages, so they carry whatever starred value the message holds at
                        // that point.
                        bundle.putBoolean("flag", isMessageFlagged());
                        AppContext.getBroadcast().sendBroadcast("ACTION_MESSAGE_FLAG", 1048578, bundle);
                        item.setTitle(isMessageFlagged() ? getResources().getString(R.string.send_UnFlag) :
                                getResources().getString(R.string.flag));
                        break;
                    case MENU_TRASH:
                        // The move and the in-memory removal happen only when a "Trash" folder
                        // exists, but the screen finishes in either case.
                        EmailFolderModel trashFolderModel = account.getFolderById("Trash");
                        if(trashFolderModel != null)
                        {
                            AnalyticsManager.getInstance().postEvent("trash.trash_source", 11,
                                    "msg:"+ message.msgId);
                            MessageOperations.moveTo(message.getAccount(), messages, account.getFolderById("Trash").folderTag,
                                    trashFolderModel);
                            ToastUtils.showShortToast(MessageDetailActivity.this, getResources()
                                    .getString(R.string.message_Move_to_Trash));
                            messageList.removeMessageFromMem(message);
                        }

                        finish();
                        break;
                    // Forward and both reply items open EmailEditActivity with the same extras.
                    // Only the "type" string differs, and it selects the compose mode.
                    case MENU_FORWARD:
                        AnalyticsManager.getInstance().postEvent("sent.entrance", 4);
                        Intent in = new Intent(MessageDetailActivity.this, EmailEditActivity.class);
                        in.putExtra("item", message);
                        in.putExtra("type", "FORWARD");
                        in.putExtra("id", message.msgId);
                        MessageDetailActivity.this.startActivity(in);
                        break;
                    case MENU_REPLY_FROM:
                        AnalyticsManager.getInstance().postEvent("sent.entrance", 3);
                        Intent intent = new Intent(MessageDetailActivity.this, EmailEditActivity.class);
                        intent.putExtra("id", message.msgId);
                        intent.putExtra("item", message);
                        intent.putExtra("type", "REPLY");
                        MessageDetailActivity.this.startActivity(intent);
                        break;
                    case MENU_REPLY_ALL:
                        AnalyticsManager.getInstance().postEvent("sent.entrance", 3);
                        Intent intent1 = new Intent(MessageDetailActivity.this, EmailEditActivity.class);
                        intent1.putExtra("id", message.msgId);
                        intent1.putExtra("item", message);
                        intent1.putExtra("type", "REPLY_ALL");
                        MessageDetailActivity.this.startActivity(intent1);
                        break;
                    // Only opens the folder picker. The move itself happens in onActivityResult
                    // under REQUEST_CODE_MOVE_TO.
                    case MENU_MOVE_TO:
                        AnalyticsManager.getInstance().postEvent("move_to.move_to_source", 11,
                                "msg:"+ message.msgId);
                        Intent in2 = new Intent(MessageDetailActivity.this, MoveToActivity.class);
                        in2.putExtra("ACCOUNT", message.accountId);
                        in2.putExtra("FROM_FOLDER", message.folder);
                        in2.putExtra("ENABLE_CATEGORY", true);
                        MessageDetailActivity.this.startActivityForResult(in2, REQUEST_CODE_MOVE_TO);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * A null list counts as zero recipients, so a message with all three lists null gives 0.
     */
    private int countRecipients(List<CMContact> to, List<CMContact> cc, List<CMContact> bcc)
    {
        return calItem(to) + calItem(cc) + calItem(bcc);
    }

    private int calItem(List<CMContact> list){
        return list != null ? list.size() : 0;
    }

    @Override
    protected void findViewById()
    {
        inputBarLayout = (ChatInputToolBar) findViewById(R.id.layout_message_detail_input_box);
        contentWebView = (CustomWebView) findViewById(R.id.layout_message_detail_webView);
        emptyView = (EmptyView) findViewById(R.id.layout_message_detail_emptyview);
        attachmentView = (MessageDetailAttachmentView) findViewById(R.id.activity_message_detail_attachmentView);
        headerContainer = findViewById(R.id.layout_message_detail_header_container);
        darkView = findView(R.id.layout_message_detail_night_dark);
        if (AppContext.getInstance().commonSetting.getNightMode())
        {
            darkView.setVisibility(View.VISIBLE);
        }
        else
        {
            darkView.setVisibility(View.GONE);
        }
        headerLayout = (MessageDetailHeaderLayout) findViewById(R.id.layout_message_detail_header);
        rootView = (ResizeRelativeLayout) findViewById(R.id.message_detail);
        // Runs on every resize of the root layout. While the keyboard is up, the emoji view is
        // kept attached and visible. When the keyboard goes down and the user has not asked for
        // the panel, the panel is removed.
        rootView.setSoftKeyboardListener(new ResizeRelativeLayout.OnSoftKeyboardListener()
        {

            @Override
            public void onSoftKeyboardChange()
            {
                isShowKeyBoard = ScreenUtils.isSoftKeyboardShow(MessageDetailActivity.this, rootView);
                inputBarLayout.setKeyBoardVisible(isShowKeyBoard);
                inputBarLayout.setEmojiIconState(isShowKeyBoard);
                if (isShowKeyBoard)
                {
                    if (inputBarLayout.getEmojiViewParent() == null)
                    {
                        inputBarLayout.setEmojiViewVisible();
                        inputBarLayout.addEmojiView();
                    }
                    else
                    {
                        inputBarLayout.setEmojiViewVisible();
                    }
                }
                else
                {
                    if (!isShowEmoji && inputBarLayout.getEmojiViewParent() == null)
                    {

                    }
                }
                // If the emoji button hid the keyboard, isShowEmoji is already true, so the panel
                // stays open in place of the keyboard.
                if (!isShowKeyBoard && !isShowEmoji)
                {
                    inputBarLayout.removeEmojiView();
                    isShowEmoji = false;
                }

            }
        });
        // Attachments can be shown here because message was already set by initBundleExtra.
        if (message != null)
        {
            checkPicAndFileData();
        }

        // This runs after the first layout pass only, so the web content starts at the top and
        // later passes (keyboard, images) leave the reader's place alone.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Unregisters before doing anything else, because the listener otherwise fires
                // again on every later layout pass.
                headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Posting defers the scroll reset until the current layout traversal has finished,
                // so it applies to laid-out content.
                headerLayout.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setMarginTop();
                        contentWebView.setScrollY(0);
                    }
                });
            }
        });
        shader = findView(R.id.view_unsubscribe_shader);
        layoutUnSubscribe = (RelativeLayout) findView(R.id.layout_unsubscribe);
        tvUnSubscibeTip = (TextView) findView(R.id.tv_unsubscribe_tip);
        tvTvUnSubscibe = (TextView) findView(R.id.tv_unsubscribe);
        gifImageView = (GifImageView) findView(R.id.gif_unsubscribe);
        layoutUnSubscribeGif = (RelativeLayout) findView(R.id.layout_unsubscribe_gif);
        tvTvUnSubscibe.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                initUnSubscribe();
            }
        });
        // The unsubscribe banner and its shader are made visible only when the message carries an
        // unsubscribe address. When the message exists but has no address, their visibility is
        // left as the layout defines it.
        if (message != null)
        {
            if (!TextUtils.isEmpty(message.unsubscribe_email))
            {
                layoutUnSubscribe.setVisibility(View.VISIBLE);
                shader.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            layoutUnSubscribe.setVisibility(View.GONE);
            shader.setVisibility(View.GONE);
        }

    }

    /**
     * Adds the snooze and contact actions to the base filter so that onReceive is called for them.
     */
    @Override
    public void setBroadcastFilter(IntentFilter mFilter)
    {
        super.setBroadcastFilter(mFilter);
        mFilter.addAction("ACTION_SET_SNOOZE_MESSAGE");
        mFilter.addAction("ACTION_CONTACT");
    }

    /**
     * A snooze change stores the time for the given id and rebuilds the menu. A contact change
     * refreshes the contact data on the message and thread, then redraws the header from the
     * message.
     */
    @Override
    public void onReceive(String action, int tag, Bundle bundle)
    {
        super.onReceive(action, tag, bundle);
        if(action.equals("ACTION_SET_SNOOZE_MESSAGE"))
        {
            SnoozeManager.getInstance().setMessageTime(bundle.getString("id"),
                    bundle.getLong("item"));
            initTitle(navBarLayout);
        }
        else if(action.equals("ACTION_CONTACT"))
        {
            if (message != null)
            {
                message.updateContacts();
            }
            if (thread != null)
            {
                thread.updateContacts();
            }
            headerLayout.refrash(message);
        }
    }

    /**
     * 检查文件或者图片信息
     */
    private void checkPicAndFileData()
    {
        if (message.attachments != null && message.attachments.size() > 0)
        {
            attachmentView.setVisibility(View.VISIBLE);
            attachmentView.setData(message.attachments, AccountCenter.getInstance().getAccountByMailbox(message.accountId).cmToken, message.msgId);
        }
        else
        {
            attachmentView.setVisibility(View.GONE);
        }
    }

    /**
     * Everything here depends on message being non-null. The input bar listeners, body loading,
     * WebView settings, header and ad slot are all configured in this one pass.
     */
    @Override
    protected void initData(Bundle savedInstanceState)
    {
        if(message != null)
        {
            // The analytics value is 0 when the thread id matches a category or an aggregated
            // folder, and 1 otherwise.
            if(fromCategory(message.threadId)){
                AnalyticsManager.getInstance().postEvent("Details.Details_open", 0, "msg:"+ message.msgId);
            }else {
                AnalyticsManager.getInstance().postEvent("Details.Details_open", 1, "msg:"+ message.msgId);
            }

            // The thread and the account's size limit are applied only once the toolbar reports
            // that it has finished initialising.
            inputBarLayout.init(new ChatInputToolBar.inputbarInitListener() {
                @Override
                public void initSucceed() {
                    inputBarLayout.setThread(thread);
                    if(message != null)
                    {
                        CMAccount account = message.getAccount();
                        if(account != null){
                            inputBarLayout.setMaxMsgSizeInfo(account.maxMsgSizeInKb, account.maxMsgSizeInKbDesc);
                        }
                    }

                }
            });

            inputBarLayout.setChatInputMenuListener(new ChatInputToolBar.ChatInputMenuListener()
            {
                // A send needs a valid account token and either text or at least one attachment.
                // It proceeds only when checkAttachmentSize returns false. Attachment paths that
                // no longer exist or cannot be read are dropped from the list without notice. The
                // reply is then handed to messageList, and the input is cleared before the screen
                // closes.
                @Override
                public void onSendMessage(String content)
                {
                    if (!message.getAccount().isValid)
                    {
                        ToastUtils.showShortToast(MessageDetailActivity.this, getString(R.string.token_fail));
                        return;
                    }

                    if (!TextUtils.isEmpty(content) || inputBarLayout.getAttachMentAndPicContent().size() != 0)
                    {
                        if(!inputBarLayout.checkAttachmentSize()){
                            List<File> list = new ArrayList<File>();
                            List<AttachmentModel> fileList = inputBarLayout.getAttachMentAndPicContent();
                            for (AttachmentModel model : fileList)
                            {
                                File file = new File(model.path);
                                if (file.exists() && file.canRead())
                                {
                                    list.add(file);
                                }
                            }

                            AnalyticsManager.getInstance().postEvent("sent.sent_button", 3);
                            AppContext.getBroadcast().sendBroadcast("ACTION_SEND", 1048585);
                            messageList.reply(message, content, list, 3);
                            inputBarLayout.clearAttachMentAndPicContent();
                            finish();
                        }
                    }
                    else
                    {
                        ToastUtils.showShortToast(MessageDetailActivity.this,
                                getResources().getString(R.string.send_empty_email));
                    }
                }

                @Override
                public void onChoosePicFromAlblum()
                {
                    ChooseImageUtils.selectPicFromLocal(MessageDetailActivity.this);
                }

                // createCameraFile stores the target in fileCamera before the camera opens, which
                // lets the camera return branch of onActivityResult locate the photo.
                @Override
                public void onChoosePicFromCamera()
                {
                    ChooseImageUtils.selectPicFromCamera(MessageDetailActivity.this, createCameraFile());
                }

                @Override
                public void onVoiceRecorderSuccess(String voiceFilePath, int voiceTimeLength)
                {
                    AnalyticsManager.getInstance().postEvent("sent.sent_button", 3);
                }

                // The chosen file comes back under REQUEST_CODE_ATTACHMENT as a File extra named
                // "file".
                @Override
                public void onAttachment()
                {
                    Intent intent = new Intent(MessageDetailActivity.this, FileMainActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ATTACHMENT);
                }

                @Override
                public void onFirstRecordeVoiceMessage()
                {
                }

                // Works as a toggle. With the keyboard up, the keyboard is hidden and the panel
                // switches to emoji. With no panel attached, the panel is attached in emoji mode.
                // With the panel already in emoji mode, the keyboard is shown instead. Otherwise
                // the panel switches to emoji. isShowEmoji is set in the same call, before the
                // keyboard listener runs on the next layout, so that listener keeps the panel.
                @Override
                public void setOnEmojiListener()
                {
                    if (isShowKeyBoard)
                    {
                        hideKeyboard();
                        inputBarLayout.switchEmojiMode();
                        isShowEmoji = true;
                    }
                    else
                    {
                        if (inputBarLayout.getEmojiViewParent() == null)
                        {
                            inputBarLayout.addEmojiView();
                            isShowEmoji = true;
                            inputBarLayout.switchEmojiMode();
                        }
                        else
                        {
                            if (inputBarLayout.isEmojiMode())
                            {
                                inputBarLayout.showKeyBoard();
                            }
                            else
                            {
                                isShowEmoji = true;
                                inputBarLayout.switchEmojiMode();
                            }

                        }

                    }

                }

                @Override
                public void onClickEditView()
                {
                    isShowEmoji = false;
                }

                // Hands the typed text and any pending attachments to the full composer. Request
                // code 10001 means a successful send there clears this input bar in
                // onActivityResult.
                @Override
                public void onClickReply(String content, boolean isReplyAll)
                {
                    Intent intent = new Intent(MessageDetailActivity.this, EmailEditActivity.class);
                    intent.putExtra("id", message.msgId);
                    intent.putExtra("item", message);
                    if (isReplyAll)
                    {
                        intent.putExtra("type", "REPLY_ALL");
                    }
                    else
                    {
                        intent.putExtra("type", "REPLY");
                    }
                    intent.putExtra("content", content);
                    if (!ListUtils.isEmpty(inputBarLayout.getAttachMentAndPicContent())){
                        intent.putExtra("attachment", (Serializable)inputBarLayout.getAttachMentAndPicContent());
                    }
                    MessageDetailActivity.this.startActivityForResult(intent, 10001);
                }

                @Override
                public void onClickForward(String content)
                {
                    Intent in = new Intent(MessageDetailActivity.this, EmailEditActivity.class);
                    in.putExtra("item", message);
                    in.putExtra("type", "FORWARD");
                    in.putExtra("id", message.msgId);
                    in.putExtra("content", content);
                    startActivityForResult(in, 10001);
                }

                // The same toggle as the emoji button, but in attachment mode. An ad view is
                // inserted each time the panel enters attachment mode. A second tap while already
                // in attachment mode closes the panel.
                @Override
                public void onClickExpandAddAttachment()
                {
                    if (isShowKeyBoard)
                    {
                        hideKeyboard();
                        inputBarLayout.switchAttachmentMode();
                        View adView = ADManager.getInstance().getView(MessageDetailActivity.this, ADUnitEnum
                                .ADUnit_Message_InputBox_Window);
                        inputBarLayout.addADView(adView);
                        isShowEmoji = true;

                    }
                    else
                    {
                        if (inputBarLayout.getEmojiViewParent() == null)
                        {
                            inputBarLayout.addEmojiView();
                            isShowEmoji = true;
                            inputBarLayout.switchAttachmentMode();
                            View adView = ADManager.getInstance().getView(MessageDetailActivity.this, ADUnitEnum
                                    .ADUnit_Message_InputBox_Window);
                            inputBarLayout.addADView(adView);
                        }
                        else
                        {
                            if (inputBarLayout.isAttachmentMode())
                            {
                                inputBarLayout.removeEmojiView();
                                isShowEmoji = false;
                            }
                            else
                            {
                                isShowEmoji = true;
                                inputBarLayout.switchAttachmentMode();
                                View adView = ADManager.getInstance().getView(MessageDetailActivity.this, ADUnitEnum
                                        .ADUnit_Message_InputBox_Window);
                                inputBarLayout.addADView(adView);
                            }

                        }
                    }
                }
                
            });

            // The progress view stays up until the request finishes. If the message has no
            // account, the method returns here, before the WebView settings, header and ad slot
            // below are applied.
            if(messageDetail == null)
            {
                emptyView.showProgress();
                if (message.getAccount() == null)
                {
                    return;
                }
                detailCall = MessageListApi.getMessageOriginal(message.getAccount().cmToken, message.msgId, new HttpListener()
                {
                    @Override
                    public void onSucceed(HttpResponse result, RequestParams params)
                    {
                        // The detail is built from the "original_message" and "message_type" JSON
                        // fields. size counts characters of the content, so a 1200-character body
                        // gives 1200. The detail is saved before the UI is updated, so a later
                        // open reads it from the store instead of fetching again.
                        CMMessageDetail detail = new CMMessageDetail();
                        detail.msgId = message.msgId;
                        detail.content = result.getResultJSONObject().getString("original_message");
                        detail.contentType = result.getResultJSONObject().getString("message_type");
                        detail.size = detail.content != null ? detail.content.length() : 0L;
                        detail.account = thread.accountID;
                        MessageDetailDao.saveOrUpdate(detail);
                        messageDetail = detail;
                        // View work is posted to the UI thread, while the store write and the
                        // broadcast that follows run on the callback's thread.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                emptyView.hideView();
                                updateContent();
                            }
                        });

                        Bundle bundle = new Bundle();
                        bundle.putString("id", MessageDetailActivity.this.message.msgId);
                        AppContext.getBroadcast().sendBroadcast("ACTION_MESSAGE_DETAIL", 1048576, bundle);
                    }

                    // Inside this callback, message is the error text parameter, not the CMMessage
                    // field. That text is what the empty view displays.
                    @Override
                    public void onFailure(int code, final String message, HttpResponse result, RequestParams params)
                    {
                        LogUtils.e(message);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                emptyView.showEmpty();
                                emptyView.setEmpty(message, null, null);
                            }
                        });
                    }
                });
            }
            else
            {
                updateContent();
            }
            inputBarLayout.setAccount(message.accountId);
            headerLayout.setMessage(message);
            // All link clicks go through MessageDetailWebClient. JavaScript is off and may not
            // open windows.
            contentWebView.setWebViewClient(new MessageDetailWebClient());
            contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            WebSettings localWebSettings = contentWebView.getSettings();
            localWebSettings.setJavaScriptEnabled(false);
            // The wide viewport together with overview mode fits the page to the screen width.
            // Zoom is allowed, but without on-screen controls.
            localWebSettings.setUseWideViewPort(true);
            localWebSettings.setLoadWithOverviewMode(true);
            localWebSettings.setSupportZoom(true);
            localWebSettings.setDisplayZoomControls(false);
            localWebSettings.setBlockNetworkImage(false);
            localWebSettings.setDomStorageEnabled(true);

            contentWebView.setVerticalFadingEdgeEnabled(false);
            if (headerContainer != null)
            {
                headerContainer.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setMarginTop();
                    }
                });
            }
            contentWebView.setOnScrollListener(listener);

            // Messages with categories get the top ad slot, and all others get the bottom one. A
            // null ad view leaves the slot empty.
            if(message.categories != null && message.categories.size() > 0){
                FrameLayout adLayout = (FrameLayout) findView(R.id.activity_message_detail_ad_top);
                View adView = ADManager.getInstance().getView(MessageDetailActivity.this, ADUnitEnum
                        .ADUnit_MessageDetail_Top);
                if(adView != null){
                    adLayout.addView(adView);
                }
            }else{
                FrameLayout adLayout = (FrameLayout) findView(R.id.activity_message_detail_ad_bottom);
                View adView = ADManager.getInstance().getView(MessageDetailActivity.this, ADUnitEnum
                        .ADUnit_MessageDetail);
                if(adView != null){
                    adLayout.addView(adView);
                }
            }

        }

    }

    CustomWebView.OnScrollListener listener = new CustomWebView.OnScrollListener()
    {
        @Override public void onScroll(int l, int t, int oldl, int oldt)
        {
            Log.e("MessageDetailActivity",
                    "contentWebView.setRotationY()" + contentWebView.getRotationY() + "  contentWebView.getPivotY()" +
                            contentWebView.getPivotY() + "  contentWebView.getPivotY()" + contentWebView.getTranslationY());
            if (headerContainer != null)
            {
                int marginHeight = (int) (headerContainer.getY() + headerContainer.getBottom());
            }

        }
    };

    public void setMarginTop()
    {
    }

    /**
     * For each attachment whose download is still running, the call is cancelled and the file at
     * its path is deleted. The WebView is stopped and its client detached before destroy, so no
     * link or page callbacks reach a finished activity.
     */
    @Override
    protected void onDestroy()
    {

        if (attachmentView != null)
        {
            if (attachmentView.getChatFileModelList() != null && attachmentView.getChatFileModelList().size() > 0)
            {
                for (AttachmentModel e : attachmentView.getChatFileModelList())
                {
                    if (e.httpCall != null)
                    {
                        e.httpCall.cancel();
                        File file = new File(e.path);
                        if (file.exists())
                        {
                            file.delete();
                        }
                        e.httpCall = null;
                    }
                }
            }
        }
        super.onDestroy();
        contentWebView.setVisibility(View.GONE);
        contentWebView.stopLoading();
        contentWebView.removeAllViews();
        contentWebView.setWebViewClient(null);
        contentWebView.destroy();

        if(detailCall != null){
            detailCall.cancel();
        }

    }

    /**
     * Whatever contentType holds, the body is wrapped by getHtmlData and loaded as UTF-8 text/html
     * with an about:blank base. Null or empty content hides the WebView and shows the "no content"
     * empty view.
     */
    private void updateContent()
    {
        if (messageDetail != null && !TextUtils.isEmpty(messageDetail.content))
        {
            if (!TextUtils.isEmpty(messageDetail.contentType))
            {
                if (messageDetail.contentType.equals("html"))
                {
                    contentWebView.loadDataWithBaseURL("about:blank", getHtmlData(messageDetail.content), "text/html", "utf-8", null);
                    contentWebView.setVisibility(View.VISIBLE);
                }
                else
                {
                    contentWebView.loadDataWithBaseURL("about:blank", getHtmlData(messageDetail.content), "text/html", "utf-8", null);
                    contentWebView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                contentWebView.loadDataWithBaseURL("about:blank", getHtmlData(messageDetail.content), "text/html", "utf-8", null);
            }
            contentWebView.setVisibility(View.VISIBLE);
            emptyView.hideView();
        }
        else
        {
            contentWebView.setVisibility(View.GONE);
            emptyView.showEmpty();
            emptyView.setEmptyWithoutIcon(getResources().getString(R.string.attachment_No_Content), null, null);
        }
    }

    private ArrayList<AttachmentModel> initList(String img)
    {
        ArrayList<AttachmentModel> list = new ArrayList<>();
        AttachmentModel AttachmentModel;
        String title1 = MD5.getMD5(img);
        list = new ArrayList<>();
        AttachmentModel = new AttachmentModel(img,
                ChatBarPathUtil.getInstance(AppContext.getInstance(), message.accountId).getImagePath().getAbsolutePath() + title1,
                title1, 1);

        list.add(AttachmentModel);

        return list;
    }

    /**
     * While the edit text has no focus and an emoji or attachment panel is attached, back closes
     * the panel instead of the screen.
     */
    @Override
    public void onBackPressed()
    {
        if (!inputBarLayout.isEditTextHasFocus() && inputBarLayout.isHasEmojiView())
        {
            isShowEmoji = false;
            inputBarLayout.removeEmojiView();// 隐藏表情面板
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Every link is intercepted, and shouldOverrideUrlLoading returns true, so the WebView never
     * navigates away from the message itself.
     */
    private class MessageDetailWebClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            String link = url;
            try
            {
                // A mailto link is percent-decoded for its address; if decoding throws, the raw
                // URL is used unchanged. Other links open as written.
                url = URLDecoder.decode(url, "utf-8");
            }
            catch (Exception e)
            {
            }
            if (url.startsWith("mailto"))
            {
                Intent intent = new Intent(MessageDetailActivity.this,
                        EmailEditActivity.class);
                // The substring drops the seven characters of "mailto:", leaving the decoded
                // address as the composer's "email" extra.
                intent.putExtra("email", url.substring(7));
                startActivity(intent);
            }
            else
            {
                // Non-mailto links open in an external app using the undecoded link. If no app can
                // handle it, the exception is caught and only printed.
                view.stopLoading();
                // 隐式启动 Action_view
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(link)));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            // JavaScript is switched off again at both the start and the end of each load, so the
            // setting stays off across every page load.
            contentWebView.getSettings().setJavaScriptEnabled(false);
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            contentWebView.getSettings().setJavaScriptEnabled(false);
            super.onPageFinished(view, url);
            Log.e("MessageDetailActivity", "onPageFinished() zoom out:" + view.canZoomOut() + "  zoom in:" + view.canZoomIn());
        }
    }

    private static final int MENU_FORWARD = 0;
    private static final int MENU_REPLY_ALL = 1;
    private static final int MENU_REPLY_FROM = 2;
    private static final int MENU_FLAGGED = 3;
    private static final int MENU_ARCHIVE = 4;
    private static final int MENU_MOVE_TO = 5;
    private static final int MENU_TRASH = 6;
    private static final int MENU_PRINT = 7;

    /**
     * The check is case-sensitive. A body containing "<html>" is returned unchanged, while
     * "<p>Hi</p>" or one starting with "<HTML>" is wrapped between HTML_HEAD and HTML_HEAD1.
     */
    private String getHtmlData(String bodyHTML)
    {
        if (bodyHTML.contains(HTML_HEAD_TAG) || bodyHTML.contains(HTML_5_HEAD_TAG))
        {
            return bodyHTML;
        }
        else
        {
            return HTML_HEAD + bodyHTML + HTML_HEAD1;
        }
    }

    /**
     * The thread id is checked as a category tag first and then as an aggregated folder id. A
     * match on either counts as coming from a category.
     */
    private boolean fromCategory(String threadId){//判断是否来自分类文件夹
        EmailFolderModel model = AccountCenter.getInstance().getCategoryByTag(threadId);
        return model != null || AggregatedFolders.getInstance().getAggregatedFolderById(threadId) != null;
    }
    /**
     * The file name is the current time in milliseconds plus ".jpg", under the account's camera
     * path. The parent directories are created so the camera can write there.
     */
    private File createCameraFile()
    {
        fileCamera = new File(ChatBarPathUtil.getInstance(this, message.accountId).getCameraPath(), System.currentTimeMillis() + ".jpg");
        fileCamera.getParentFile().mkdirs();
        return fileCamera;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // This branch is handled as the camera return. It does not check resultCode, but it
            // only proceeds when the target file actually exists.
            case 2:
                if (fileCamera != null && fileCamera.exists())
                {
                    CompressPhotoActivity.start(this, fileCamera.getAbsolutePath());
                }

                break;
            // This branch is handled as the gallery return. A picked URI is passed to the
            // compressor, and a null intent or URI is ignored.
            case 3:
                if (data != null)
                {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null)
                    {
                        CompressPhotoActivity.start(this, selectedImage);
                    }
                }
                break;
            // 编辑帖子图片返回
            case 10000:
                if (resultCode == Activity.RESULT_OK)
                {
                    File path = (File) data.getSerializableExtra("file");
                    if (path != null && path.exists())
                    {
                        AttachmentModel model = new AttachmentModel();
                        model.path = path.getAbsolutePath();
                        inputBarLayout.setImageViewByFilePath(model);
                    }
                }
                break;
            case REQUEST_CODE_ATTACHMENT:
                // A null intent, as on cancel, adds nothing. The title and suffix type are taken
                // from the returned file's name and path.
                if(data != null){
                    File result = (File) data.getSerializableExtra("file");
                    AttachmentModel fileModel = new AttachmentModel();
                    fileModel.path = result.getAbsolutePath();
                    fileModel.title = result.getName();
                    fileModel.suffixType = FileUtils.getFileSuffix(result.getAbsolutePath());
                    inputBarLayout.setAttachmentByFilePath(fileModel);
                }
                break;
            case REQUEST_CODE_MOVE_TO:
                // The picked id is looked up among the account's virtual folders. If no folder
                // matches, nothing moves and the account's folder info is logged to Crashlytics.
                if(resultCode == Activity.RESULT_OK)
                {
                    String folderId = data.getStringExtra("FOLDER_ID");
                    data.getIntExtra("FOLDER_TYPE", 0);
                    List<CMMessage> messages = new ArrayList<CMMessage>();
                    messages.add(message);
                    EmailFolderModel model = message.getAccount().getVirtualFolderById(folderId);
                    if(model != null)
                    {
                        MessageOperations.moveTo(message.getAccount(), messages, model.folderTag, model);
                    }else{
                        Crashlytics.log("MessageDetailActivity onActivityResult() moveto:"+message.getAccount().getFolderInfo() +
                                "  folderId:"+folderId);
                    }
                }
                break;
            case 1000:
                if (resultCode == Activity.RESULT_OK)
                {
                    // The local variable shadows the field, so this.message is used to receive the
                    // returned copy. Menu item 1 then has its title refreshed to the current flag
                    // state.
                    CMMessage message = (CMMessage) data.getSerializableExtra("item");
                    this.message.updateMessage(message);
                    NavBarMenuItem item = navBarLayout.getMenuItem(1);
                    if(item != null)
                    {
                        item.setTitle(isMessageFlagged() ? getResources().getString(R.string.send_UnFlag) :
                                getResources().getString(R.string.flag));
                    }
                }
                break;
            case 10001: //转发回复
                if (resultCode == Activity.RESULT_OK)
                {
                    inputBarLayout.clearAttachMentAndPicContent();
                    inputBarLayout.clearEditText();
                }
                break;
        }
    }

    /**
     * Sends the unsubscribe request, then plays the bundled GIF. After one GIF duration, the
     * banner, shader and animation are all hidden through the app handler. If the GIF cannot be
     * loaded, the exception is printed and the banner stays visible.
     */
    private void initUnSubscribe()
    {
        AnalyticsManager.getInstance().postEvent("unsubscribe.click");
        EmailApi.sendUnsubsribleEmail(AccountCenter.getInstance().getAccountByMailbox(message.accountId), message.unsubscribe_email);
        try
        {
            final GifDrawable gifDrawable = new GifDrawable(getAssets(), "unsub_ani.gif");
            gifImageView.setImageDrawable(gifDrawable);
            layoutUnSubscribeGif.setVisibility(View.VISIBLE);
            gifImageView.setVisibility(View.VISIBLE);
            gifDrawable.start();
            AppContext.getInstance().handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    layoutUnSubscribe.setVisibility(View.GONE);
                    shader.setVisibility(View.GONE);
                    gifImageView.setVisibility(View.GONE);
                    layoutUnSubscribeGif.setVisibility(View.GONE);
                    gifDrawable.reset();
                }
            }, gifDrawable.getDuration());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }
}
