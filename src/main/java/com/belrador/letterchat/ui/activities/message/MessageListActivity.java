/*
 * Shows one mail thread as a chat-style list of messages, lets the user reply with text, pictures,
 * files or voice, and runs move, archive, trash, delete and flag actions on selected messages
 * behind an undo bar. initBundleExtra reads the thread from the intent, obtains its MessageList
 * and loads the first page on ThreadPool; results flow through changeMessageListData into
 * messageModelList and the adapter. Broadcasts, sends and replies schedule a debounced refresh
 * message whose handler re-reads the thread and list, and deletes the thread and finishes once no
 * messages remain. Menu items switch the adapter into a checkable edit mode, whose nav bar actions
 * hand the checked messages to the IActions callbacks. Proximity sensor and headset events
 * registered in onStart route voice playback between speaker, earpiece and headset, and drafts
 * keyed by thread id plus folder tag are restored in initData and saved on back.
 */
package com.belrador.letterchat.ui.activities.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.chatmail.resource.view.FontTextView;
import com.common.lib.dialog.ListDialog;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.FileUtils;
import com.common.lib.utils.StatusBarUtil;
import com.common.lib.utils.ToastUtils;
import com.common.widgets.filebrowser.FileMainActivity;
import com.common.widgets.recycler.nrw.BaseCheckedRecyclerAdapter;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.api.CursorActionType;
import com.belrador.letterchat.application.AppConfig;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.DraftManager;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.model.EmailDraft;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.photobrowser.compress.CompressPhotoActivity;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.activities.send.MessageDetailActivity;
import com.belrador.letterchat.ui.activities.thread.MoveToActivity;
import com.belrador.letterchat.ui.activities.thread.actions.ActionHelper;
import com.belrador.letterchat.ui.activities.thread.actions.DeleteMessages;
import com.belrador.letterchat.ui.activities.thread.actions.DeleteThreads;
import com.belrador.letterchat.ui.activities.thread.actions.FlagMessages;
import com.belrador.letterchat.ui.activities.thread.actions.IAction;
import com.belrador.letterchat.ui.activities.thread.actions.MoveMessagesToCategory;
import com.belrador.letterchat.ui.activities.thread.actions.MoveMessagesToFolder;
import com.belrador.letterchat.ui.activities.thread.actions.RemoveMessagesFromCategory;
import com.belrador.letterchat.ui.utils.AttachmentUtil;
import com.belrador.letterchat.ui.utils.ChooseImageUtils;
import com.belrador.letterchat.ui.views.MessageListLongClickActionActivity;
import com.belrador.letterchat.ui.views.MessageListVoiceGuideFragment;
import com.belrador.letterchat.ui.views.chatbar.ChatBarPathUtil;
import com.belrador.letterchat.ui.views.chatbar.ChatBarVoiceRecorderTipsView;
import com.belrador.letterchat.ui.views.chatbar.ChatInputToolBar;
import com.belrador.letterchat.ui.views.chatbar.NewChatBarVoiceRecorderTipsView;
import com.belrador.letterchat.ui.views.messagelist.ChatMessageListView;
import com.belrador.letterchat.ui.views.messagelist.MessageListModel;
import com.belrador.letterchat.ui.views.undo.UndoBar;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.ListUtils;
import com.belrador.letterchat.utils.ScreenUtils;
import com.belrador.letterchat.utils.ThreadPool;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the adapter's listener for resend, bubble click and long click, as the action helper's
 * target for the move, archive, trash, delete and flag actions, and as the proximity sensor
 * listener that switches audio output during voice playback.
 */
public class MessageListActivity extends BaseActivity implements ChatMessageRecyclerAdapter.MessageRecyclerListener

        , ActionHelper.IActions<CMMessage>, ActionHelper.IActionsUpdateCallback<MessageListModel>
        , SensorEventListener {

    /**
     * The handler's only message code; callers remove any pending copy before sending a delayed
     * one, so a burst of events within the delay collapses into one refresh.
     */
    private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
    /**
     * Request codes matched in onActivityResult; the literal codes 10000, 10001 and 10002 handled
     * there are not among these constants.
     */
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_FILE = 1;
    protected static final int REQUEST_CODE_SETTING = 4;
    protected static final int REQUEST_CODE_MOVETO = 5;
    /**
     * Intent key under which launchMessageListById stores the CMThread and initBundleExtra reads
     * it back.
     */
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_THREAD = "thread";
    /**
     * When the "type" extra equals this value, the title shows the feedback string and the nav bar
     * menu is left empty.
     */
    public static final String TYPE_FEEDBACK = "TYPE_FEEDBACK";
    /**
     * Copied from the "type" intent extra in initBundleExtra; compared against TYPE_FEEDBACK by
     * the title and menu code.
     */
    private String type;
    private PowerManager powerManager;
    /**
     * Created lazily by setScreenOff and released and set to null by setScreenOn, so a non-null
     * value means a proximity screen-off lock may be held.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Both the sensor manager and the proximity sensor are fetched again on every onStart.
     */
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Non-null while the headset receiver and sensor listener are registered; onStart, onStop and
     * onDestroy use it to decide whether to unregister.
     */
    private HeadsetReceiver receiver;

    private FrameLayout adContainer;
    private ChatMessageListView chatList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Captured in onAttachFragment; setThreadToFragment dereferences it whenever the message list
     * is not empty.
     */
    MessageListSettingFragment messageListSettingFragment;
    protected RecyclerView recyclerView;
    protected ChatInputToolBar inputMenu;

    /**
     * Starts as the stub built by launchMessageListById and is updated in place by the refresh
     * handler from the copy held in ThreadListCenter.
     */
    CMThread thread;
    private MessageList messageList;
    private ChatMessageRecyclerAdapter messageRecyclerAdapter;
    protected File fileCamera;
    private ResizeRelativeLayout llRootView;
    private VoiceModeView voiceModeView;
    private NewChatBarVoiceRecorderTipsView voiceRecorderView;
    private View viewLine;
    /**
     * Both flags gate pull-to-refresh paging; haveMoreData turns false once a page comes back
     * shorter than pageSize or empty, and stays false for the life of the activity.
     */
    protected boolean isLoading;
    protected boolean haveMoreData = true;

    /**
     * A returned page whose size differs from this value ends paging in loadMoreData.
     */
    protected int pageSize = 20;//每次请求和缓存拿20条
    /**
     * Rebuilt wholesale from CMMessage lists; adapter positions passed to onResend, onBubbleClick
     * and onBubbleLongClick index straight into this list.
     */
    private List<MessageListModel> messageModelList = new ArrayList<>();
    /**
     * True while the emoji or attachment panel is meant to stay open with the keyboard hidden; the
     * keyboard listener removes the panel when this and isShowKeyBoard are both false.
     */
    private boolean isShowEmoji = false;
    private boolean isShowKeyBoard = false;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity, the main thread, and its refresh runs there.
     */
    private Handler handlers = new Handler() {
        // Pushes the owner account's message size limit into the input bar on every refresh, then
        // rebuilds the rows from the current message list.
        private void refreshList() {
            inputMenu.setMaxMsgSizeInfo(messageList.getOwnerAccount().maxMsgSizeInKb, messageList.getOwnerAccount().maxMsgSizeInKbDesc);
            changeMessageListData(messageList.getMessageList());

            //列表为空时删除该会话并退出
            if (messageList.getMessageList().size() == 0) {
                List<CMThread> threads = new ArrayList<>();
                threads.add(thread);
                // The thread delete runs its in-memory and real steps back to back, with no undo
                // bar, because the activity closes right after.
                DeleteThreads deleteThread = new DeleteThreads(threads);
                deleteThread.doInMem();
                deleteThread.doReal();
                finish();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_REFRESH_LIST:
                    // Looks up the latest copy of the thread by id in its account and folder; when
                    // one exists its data is copied into the local thread, then the title and the
                    // drawer fragment are refreshed.
                    CMThread t = ThreadListCenter.obtainThreadListCenter(thread.accountID, thread.folderTag).getThreadById(thread.id);
                    if (t != null) {
                        thread.update(t);
                        refreshTitle();
                        setThreadToFragment();
                    }
                    // The list is refreshed whether or not the thread was found in the center.
                    refreshList();
                    break;
            }
        }
    };
    /**
     * Filled by initTabHostLayout from the folder's action mask; shown in the normal nav bar menu
     * and in the list dialog of the 10002 result.
     */
    private List<ActionHelper.MenuActionModel> menuActionList = new ArrayList<>();
    /**
     * Rebuilt by each checkOn method to hold a select-all item (code 100) and the one action being
     * performed; read by the editing menu listener.
     */
    private List<ActionHelper.MenuActionModel> menuActionListOnEditable = new ArrayList<>();
    private DrawerLayout drawerLayout;
    /**
     * False while the proximity wake lock holds the screen off; onStop then keeps the sensor and
     * headset listeners registered so audio routing keeps working.
     */
    private boolean screenWake = true;
    /**
     * Posted 2000 ms after the voice mode view is shown and removed by dismissVoiceModeView when
     * the user closes it first.
     */
    private Runnable voiceModeViewGoneRunnable = new Runnable() {
        @Override
        public void run() {
            voiceModeView.setVisibility(View.GONE);
        }
    };


    /**
     * Builds the feedback entry intent with empty thread id, mailbox, folder and subject; only the
     * type distinguishes it.
     */
    public static Intent launchMessageListFromFeedBack(Context context) {
        return launchMessageListById(context, "", "", MessageListActivity.TYPE_FEEDBACK, "", "");
    }

    /**
     * The thread put into the intent carries only id, account, subject and folder tag; the rest of
     * its data is filled later by the refresh handler. FLAG_ACTIVITY_CLEAR_TOP makes a relaunch
     * reuse an existing instance of this activity in the task.
     */
    public static Intent launchMessageListById(Context context, String threadId, String mailbox, String type, String folder, String subject) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", type);
        CMThread thread = new CMThread();
        thread.id = threadId;
        thread.accountID = mailbox;
        thread.subject = subject;
        thread.folderTag = folder;
        intent.putExtra(EXTRA_THREAD, thread);
        return intent;
    }

    /**
     * Feedback type shows the feedback string; otherwise the subject is shown, with a fixed string
     * resource when there is no thread or the subject is null or empty.
     */
    private void refreshTitle() {
        navBarLayout.setTitleColor(getResources().getColor(R.color.color_title_white));
        if (!TYPE_FEEDBACK.equals(type)) {
            if (thread != null) {
                String title = thread.subject;
                if (TextUtils.isEmpty(title)) {
                    navBarLayout.setTitle(getResources().getString(R.string.message_record_success));
                } else {
                    navBarLayout.setTitle(thread.subject);
                }
            } else {
                navBarLayout.setTitle(getResources().getString(R.string.message_record_success));
            }

        } else {
            navBarLayout.setTitle(getString(R.string.feedback));
        }

    }

    /**
     * The adapter receives this activity both as its context and as its MessageRecyclerListener;
     * of the checked callbacks only multiple-check changes matter, and they refresh the select-all
     * label.
     */
    private void initAdapter() {
        messageRecyclerAdapter = new ChatMessageRecyclerAdapter(this, this);
        recyclerView.setAdapter(messageRecyclerAdapter);
        messageRecyclerAdapter.setOnCheckedListener(new BaseCheckedRecyclerAdapter.OnCheckedListener() {
            @Override
            public void onCheckedLimit(Object object) {

            }

            @Override
            public void onChecked(Object object) {

            }

            @Override
            public void onMultipleChecked(List list, Object object, boolean isChecked) {
                updateSelectAllState();
            }
        });
    }

    /**
     * Handles a page from loadMore on the main thread. It replaces the model list with the given
     * messages rather than appending, so the list is shown as the whole content. Example: with
     * pageSize 20, a list of 13 stops further paging, a list of exactly 20 keeps it on, and a null
     * or empty list shows a toast and stops paging.
     */
    private void loadMoreData(List<CMMessage> list) {
        AnalyticsManager.getInstance().postEvent("load.email", "thd:" + thread.id);
        if (list != null && list.size() != 0) {
            if (list.size() != pageSize) {
                haveMoreData = false;
            }
            messageModelList.clear();
            for (CMMessage element : list) {
                messageModelList.add(new MessageListModel(element));
            }

            messageRecyclerAdapter.setData(messageModelList);
            // A negative dy scrolls the view 100 pixels toward the top of its content after the
            // new data is set.
            recyclerView.scrollBy(0, -100);
        } else {
            Toast.makeText(MessageListActivity.this, getResources().getString(R.string.no_more_messages), Toast.LENGTH_SHORT).show();
            haveMoreData = false;
        }
    }

    /**
     * May be called from pool threads, but all work is posted to the UI thread, so
     * messageModelList and the adapter are only touched there; the lock covers just the posting.
     */
    private synchronized void changeMessageListData(final List<CMMessage> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageModelList.clear();
                for (CMMessage element : list) {
                    messageModelList.add(new MessageListModel(element));
                }

                messageRecyclerAdapter.setData(messageModelList);
            }
        });
    }

    /**
     * Adds the five actions that onReceive below dispatches on to the filter the base class
     * registers.
     */
    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_SEND");
        filter.addAction("ACTION_MESSAGELIST_CHANGED");
        filter.addAction("ACTION_CONTACT");
        filter.addAction("ACTION_VOICE_COMPLETED");
        filter.addAction("ACTION_VOICE_PLAY_SPEAKER_OFF");
    }

    /**
     * Debounce delay in milliseconds for every scheduled list refresh.
     */
    private int TIME_DELAY_REFRESH_SELECT_LAST = 200;

    /**
     * Routes app broadcasts: send events either schedule a full refresh or update one row's
     * status, list changes refresh when they concern this thread or name no thread, contact
     * changes refresh the drawer, voice completion releases the proximity lock, and speaker-off
     * playback shows the voice mode hint.
     */
    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);

        if (action.equals("ACTION_SEND")) {
            // This one type code schedules a full refresh; every other send code updates the
            // status of matching rows in place.
            if (type == 1048585) {
                handlers.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
                handlers.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, TIME_DELAY_REFRESH_SELECT_LAST);
            } else {
                // Every row whose message id matches is updated, so duplicate ids all change; type
                // 1048580 writes status 2 and any other code writes status 3, and only the changed
                // row is redrawn.
                String msgId = bundle.getString("id");
                for (int i = 0; i < messageModelList.size(); i++) {
                    if (messageModelList.get(i).message.msgId.equals(msgId)) {
                        if (type == 1048580) {
                            messageModelList.get(i).message.status = 2;
                        } else {
                            messageModelList.get(i).message.status = 3;
                        }
                        messageRecyclerAdapter.notifyItemChanged(i);
                    }
                }
            }
        } else if (action.equals("ACTION_MESSAGELIST_CHANGED")) {
            // An empty or missing thread id refreshes regardless; a matching id refreshes; an id
            // of another thread is ignored.
            String threadId = bundle.getString("thread_id");
            if (!TextUtils.isEmpty(threadId)) {
                if (threadId.equals(thread.id)) {
                    handlers.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
                    handlers.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, TIME_DELAY_REFRESH_SELECT_LAST);
                }
            } else {
                handlers.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
                handlers.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, TIME_DELAY_REFRESH_SELECT_LAST);
            }
        } else if (action.equals("ACTION_CONTACT")) {
            setThreadToFragment();
        } else if (action.equals("ACTION_VOICE_COMPLETED")) {
            setScreenOn();
        } else if (action.equals("ACTION_VOICE_PLAY_SPEAKER_OFF")) {
            showVoiceModeView();
        }

    }

    /**
     * Each call posts another hide runnable; dismissVoiceModeView removes all pending copies.
     */
    private void showVoiceModeView() {
        voiceModeView.setVisibility(View.VISIBLE);
        voiceModeView.postDelayed(voiceModeViewGoneRunnable, 2000);
    }

    private void dismissVoiceModeView() {
        voiceModeView.setVisibility(View.GONE);
        voiceModeView.removeCallbacks(voiceModeViewGoneRunnable);
    }

    /**
     * 初始化消息列表适配器
     */
    protected void onMessageListInit() {
        // Runs during findViewById after recyclerView has been taken from chatList, so the adapter
        // has a view to attach to; setRefreshLayoutListener relies on the adapter existing.
        initAdapter();
    }

    /**
     * 设置下拉刷新控件监听事件
     */
    protected void setRefreshLayoutListener() {
        // Paging is driven by pull-to-refresh: older messages are requested when the user pulls
        // down at the top of the list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The check and the load start 600 ms after the pull, on the handler's thread.
                handlers.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Loads only when the list cannot scroll further up, no load is flagged as
                        // running and an earlier page did not end paging; otherwise a
                        // no-more-messages toast is shown.
                        if (!recyclerView.canScrollVertically(-1) && !isLoading && haveMoreData) {
                            try {
                                // Local cache and server results both go to loadMoreData on the
                                // main thread; an error only shows a toast and leaves paging
                                // enabled.
                                messageList.loadMore(new MessageList.IMessageListListener() {
                                    @Override
                                    public void onLocalCache(final List<CMMessage> list) {
                                        CommonUtils.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadMoreData(list);
                                            }
                                        });

                                    }

                                    @Override
                                    public void onSuccess(final List<CMMessage> list, CursorActionType actionType) {
                                        CommonUtils.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadMoreData(list);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(CMException e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(MessageListActivity.this, getResources().getString(R.string.message_load_data_failed), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }, messageRecyclerAdapter.getItem(messageRecyclerAdapter.getItemCount() - 1).msg_time, false);
                            } catch (Exception e) {
                                // Any exception while starting the load stops the spinner and
                                // returns before isLoading is touched.
                                swipeRefreshLayout.setRefreshing(false);
                                return;
                            }
                            // Cleared as soon as loadMore returns, before its callbacks arrive.
                            isLoading = false;
                        } else {
                            Toast.makeText(MessageListActivity.this, getResources().getString(R.string.no_more_messages), Toast.LENGTH_SHORT).show();
                        }
                        // The spinner is stopped on both the load and no-more-data paths.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 600);
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Keeps a reference to the members drawer fragment so thread and contact updates can be
        // pushed to it.
        if (fragment instanceof MessageListSettingFragment) {
            messageListSettingFragment = (MessageListSettingFragment) fragment;
        }
    }

    /**
     * Dispatches results by request code; apart from the 10002 dialog, nothing happens unless the
     * result is RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The file browser returns a File under "file"; it becomes an attachment with absolute
            // path, file name and suffix.
            case REQUEST_CODE_FILE:
                if (resultCode == RESULT_OK) {
                    File result = (File) data.getSerializableExtra("file");
                    AttachmentModel attachmentModel = new AttachmentModel();
                    attachmentModel.path = result.getAbsolutePath();
                    attachmentModel.title = result.getName();
                    attachmentModel.suffixType = FileUtils.getFileSuffix(result.getAbsolutePath());
                    inputMenu.setAttachmentByFilePath(attachmentModel);
                }
                break;
            case REQUEST_CODE_CAMERA: // 发送照片
                if (resultCode == RESULT_OK) {
                    // fileCamera was set by createCameraFile before the camera opened; only an
                    // existing file is passed on to compression.
                    if (fileCamera != null && fileCamera.exists()) {
                        CompressPhotoActivity.start(this, fileCamera.getAbsolutePath());
                    }
                }
                break;
            case REQUEST_CODE_LOCAL: // 发送本地图片
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Gallery picks arrive as a content URI, passed to compression without
                        // copying.
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            CompressPhotoActivity.start(this, selectedImage);
                        }
                    }
                }
                break;
            case REQUEST_CODE_SETTING:
                if (resultCode == RESULT_OK) {
                    // The settings screen returns an updated CMMessage under "item", applied to
                    // the message list.
                    final CMMessage object = (CMMessage) data.getSerializableExtra("item");
                    messageList.updateSetting(object);
                }
                break;
            case REQUEST_CODE_MOVETO:
                if (resultCode == RESULT_OK) {
                    // FOLDER_TYPE defaults to 0: 0 moves the messages to the folder, 1 moves them
                    // to a category, 2 removes them from that category; list2Move was stored by
                    // onMoveTo.
                    final String toFolder = data.getStringExtra("FOLDER_ID");
                    final int folderType = data.getIntExtra("FOLDER_TYPE", 0);
                    if (list2Move != null) {
                        switch (folderType) {
                            case 0:
                                currentAction = new MoveMessagesToFolder(list2Move, toFolder, false);
                                currentAction.doInMem();
                                break;
                            case 1:
                                currentAction = new MoveMessagesToCategory(list2Move, toFolder);
                                currentAction.doInMem();
                                break;
                            case 2:
                                currentAction = new RemoveMessagesFromCategory(list2Move, toFolder);
                                currentAction.doInMem();
                                break;
                        }
                        // Copied to a final local so the undo bar keeps this action even if
                        // currentAction is replaced by a later action before the bar hides.
                        final IAction action = currentAction;
                        UndoBar undoBar = new UndoBar.Builder(this)
                                .setMessage(getString(R.string.others_Move_to))
                                .setAlignParentBottom(true)
                                .setListener(new UndoBar.Listener() {
                                    @Override
                                    public void onHide() {
                                        // The server-side step runs only once the bar hides
                                        // without an undo; an undo reverts the in-memory change
                                        // and records the undo source.
                                        action.doReal();
                                    }

                                    @Override
                                    public void onUndo(Parcelable token) {
                                        action.undo();
                                        AnalyticsManager.getInstance().postEvent("Undo.undo_source"
                                                , getString(R.string.others_Move_to));
                                    }
                                }).setDistanceFromBottom(DipPixUtil.dip2px(this, 70)).create();
                        undoBar.show();
                    }
                }
                break;
            case 10000:  //相册
                if (resultCode == RESULT_OK) {
                    // This result carries a File under "file"; only an existing file is shown as
                    // an image attachment.
                    File path = (File) data.getSerializableExtra("file");
                    if (path != null && path.exists()) {
                        AttachmentModel attachmentModel = new AttachmentModel();
                        attachmentModel.path = path.getAbsolutePath();
                        inputMenu.setImageViewByFilePath(attachmentModel);
                    }
                }
                break;
            case 10001:
                // Result of the reply and forward editors started with this code: clears the input
                // bar, schedules a refresh and drops the saved draft.
                if (resultCode == RESULT_OK) {
                    inputMenu.clearAttachMentAndPicContent();
                    inputMenu.clearEditText();
                    handlers.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
                    handlers.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, TIME_DELAY_REFRESH_SELECT_LAST);
                    removeDraft();
                }
                break;
            case 10002:
                if (resultCode == RESULT_OK) {
                    // The int "type" extra picks the follow-up: 1 moves the returned "model"
                    // message to Trash, 2 deletes it, 3 opens a dialog of the folder's menu
                    // actions; other values do nothing.
                    int type = data.getIntExtra("type", 0);
                    switch (type) {
                        case 1: {
                            final List<CMMessage> trashList = new ArrayList<>();
                            trashList.add((CMMessage) data.getSerializableExtra("model"));
                            // Trash moves use the same undo pattern as the toolbar actions:
                            // in-memory now, real when the bar hides, undo reverts.
                            final IAction currentAction = new MoveMessagesToFolder(trashList, "Trash", false);
                            currentAction.doInMem();
                            UndoBar undoBar = new UndoBar.Builder(this)
                                    .setMessage(getString(R.string.undo_move_to_trash))
                                    .setAlignParentBottom(true)
                                    .setListener(new UndoBar.Listener() {
                                        @Override
                                        public void onHide() {
                                            currentAction.doReal();
                                        }

                                        @Override
                                        public void onUndo(Parcelable token) {
                                            currentAction.undo();
                                            AnalyticsManager.getInstance().postEvent("Undo.undo_source"
                                                    , getString(R.string.undo_move_to_trash));
                                        }
                                    }).setDistanceFromBottom(DipPixUtil.dip2px(this, 70)).create();
                            undoBar.show();
                        }
                        break;
                        case 2: {
                            final List<CMMessage> trashList = new ArrayList<>();
                            trashList.add((CMMessage) data.getSerializableExtra("model"));
                            final IAction currentAction = new DeleteMessages(trashList);
                            currentAction.doInMem();
                            UndoBar undoBar = new UndoBar.Builder(this)
                                    .setMessage(getString(R.string.undo_delete))
                                    .setAlignParentBottom(true)
                                    .setListener(new UndoBar.Listener() {
                                        @Override
                                        public void onHide() {
                                            currentAction.doReal();
                                        }

                                        @Override
                                        public void onUndo(Parcelable token) {
                                            currentAction.undo();
                                            AnalyticsManager.getInstance().postEvent("Undo.undo_source"
                                                    , getString(R.string.undo_delete));
                                        }
                                    }).setDistanceFromBottom(DipPixUtil.dip2px(this, 70)).create();
                            undoBar.show();
                        }
                        break;
                        case 3: {
                            // Dialog rows are the descriptions of menuActionList; the chosen row
                            // is matched back by comparing its text with the same string
                            // resources, then enters the matching edit mode.
                            final ArrayList<String> items = new ArrayList<>();
                            for (ActionHelper.MenuActionModel menuActionModel : menuActionList) {
                                items.add(menuActionModel.desc);
                            }
                            new ListDialog(this, 0)
                                    .setList(items)
                                    .setConfirmClickListener(new ListDialog.OnClickListener() {
                                        @Override
                                        public void onClick(ListDialog listDialog, int alertItemIndex, String listItem) {
                                            if (getResources().getString(R.string.others_Move_to).equals(listItem)) {
                                                checkOnMove();
                                            } else if (getResources().getString(R.string.others_Archive).equals(listItem)) {
                                                checkOnArchive();
                                            } else if (getResources().getString(R.string.thread_Unarchive).equals(listItem)) {
                                                checkOnUnarchive();
                                            } else if (getResources().getString(R.string.others_Trash).equals(listItem)) {
                                                checkOnTrash();
                                            } else if (getResources().getString(R.string.undo_delete).equals(listItem)) {
                                                checkOnDelete();
                                            }
                                        }
                                    }).show();

                        }
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        // Base layout id; getContentView supplies the navigation layout that fills it.
        return R.layout.activity_message_list;
    }

    /**
     * Runs on a pool thread from initBundleExtra; looks up the virtual folder for the thread's
     * folder tag and compares its id with "Important".
     */
    boolean isImportant(){
        EmailFolderModel folderModel = thread.getAccount().getVirtualFolderByTag(thread.folderTag);
        if(folderModel.id.equals("Important"))
            return true;
        return false;
    }

    @Override
    protected void initBundleExtra() {
        // Without a thread extra the activity finishes and no list is obtained.
        thread = (CMThread) getIntent().getSerializableExtra(EXTRA_THREAD);
        if (thread == null) {
            finish();
        } else {
            type = getIntent().getStringExtra("type");
            // One MessageList per thread, obtained from the thread stub.
            messageList = MessageList.obtainMessageList(thread);
            // Unread check, mark-as-read and first page load all run on the pool thread, in that
            // order.
            ThreadPool.service.submit(new Runnable() {
                @Override
                public void run() {
                    if(!isImportant()) {
                        //非重要文件夹中有未读消息时标记为已读
                        int unread = MessageDao.getUnreadCount(thread.accountID, thread.id, thread.folderTag);
                        if(unread > 0) {
                            List<CMThread> threads = new ArrayList<>();
                            threads.add(thread);
                            ThreadListCenter.obtainThreadListCenter(thread.accountID, thread.folderTag).markAsRead(threads, true);
                        }
                    }
                    // Both the cached page and the server page replace the rows with the full
                    // current list from messageList rather than the callback's list, then refresh
                    // the drawer on the UI thread; errors are ignored.
                    messageList.loadFirstPage(new MessageList.IMessageListListener() {
                        @Override
                        public void onLocalCache(List<CMMessage> list) {
                            changeMessageListData(messageList.getMessageList());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setThreadToFragment();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(List<CMMessage> list, CursorActionType actionType) {
                            changeMessageListData(messageList.getMessageList());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setThreadToFragment();
                                }
                            });
                        }

                        @Override
                        public void onError(CMException e) {

                        }
                    });
                }
            });
        }
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        // The common title is also restored by stopEdit when edit mode ends.
        initCommonTitle();
    }

    @Override
    protected void onDestroy() {
        // The receiver is still registered here when onStop skipped unregistering because the
        // proximity lock held the screen off.
        super.onDestroy();
        if (receiver != null) {
            sensorManager.unregisterListener(this);
            unregisterReceiver(receiver);
            receiver = null;
        }
        //退出时若仍有未读消息则标记为已读
        int unread = MessageDao.getUnreadCount(thread.accountID, thread.id, thread.folderTag);
        if(unread > 0) {
            List<CMThread> threads = new ArrayList<>();
            threads.add(thread);
            ThreadListCenter.obtainThreadListCenter(thread.accountID, thread.folderTag).markAsRead(threads, true);
        }
    }

    @Override
    protected View getContentView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent; the base class decides where the returned view goes.
        View baseView = inflater.inflate(R.layout.activity_message_list_navigation, null);
        return baseView;
    }

    /**
     * Creates the proximity screen-off lock once with the base class TAG and acquires it on each
     * call; setScreenOn frees it in one release.
     */
    private void setScreenOff() {
        screenWake = false;
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        }
        wakeLock.acquire();
    }

    /**
     * Turning reference counting off before release makes one release free the lock however many
     * times setScreenOff acquired it.
     */
    private void setScreenOn() {
        screenWake = true;
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void onStart() {
        // Services and the proximity sensor are looked up on every start.
        super.onStart();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);//获得距离传感器
        // If onStop left the listeners registered, they are removed first so the sensor and
        // receiver are never registered twice.
        if (receiver != null) {
            sensorManager.unregisterListener(this);
            unregisterReceiver(receiver);
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Listens for headset plug changes and for audio becoming noisy, handled by
        // HeadsetReceiver.
        receiver = new HeadsetReceiver();//监听耳机插拔
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        headsetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(receiver, headsetFilter);
    }

    @Override
    protected void onPause() {
        // The emoji panel is removed whenever the activity leaves the foreground.
        inputMenu.removeEmojiView();
        isShowEmoji = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when the screen is not held off by the proximity lock are the listeners removed and
        // the current voice playback stopped.
        if (screenWake) {
            sensorManager.unregisterListener(this);
            unregisterReceiver(receiver);
            receiver = null;
            if (messageRecyclerAdapter != null) {
                messageRecyclerAdapter.handler.stopCurrent();
            }
        }
    }

    private void initTabHostLayout() {
        // Builds the folder's action items from the mask for the owner account and folder tag,
        // then installs the normal menu; needs messageList to be set.
        ActionHelper.buildMenuAction(this, menuActionList, ActionHelper.getActionMaskByFolderTag(messageList.getOwnerAccount(), messageList.getFolderTag(), 0), true);
        setToolBarMenu();
    }

    /**
     * Unwraps the checked row models into their messages, keeping the selection order.
     */
    private List<CMMessage> itemList2RawList(List<MessageListModel> models) {
        List<CMMessage> list = new ArrayList<>();

        for (MessageListModel model : models) {
            list.add(model.message);
        }

        return list;
    }


    @Override
    protected void findViewById() {
        // Binds views, builds the menu and wires every input-bar, recorder, refresh and drawer
        // listener; initTabHostLayout reads messageList, so this relies on initBundleExtra having
        // set it.
        adContainer = (FrameLayout) findViewById(R.id.activity_message_list_ad_container);

        inputMenu = (ChatInputToolBar) findViewById(R.id.input_menu);
        chatList = (ChatMessageListView) findViewById(R.id.activity_test_messageList);
        llRootView = (ResizeRelativeLayout) findViewById(R.id.activity_message_list_root);
        viewLine = findViewById(R.id.activity_message_list_ll_tabContainer_line);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        initTabHostLayout();

        // Fires on each root layout resize; keyboard visibility is recomputed from the root view
        // and mirrored into the input bar's state and icon.
        llRootView.setSoftKeyboardListener(new ResizeRelativeLayout.OnSoftKeyboardListener() {
            @Override
            public void onSoftKeyboardChange() {
                isShowKeyBoard = ScreenUtils.isSoftKeyboardShow(MessageListActivity.this, llRootView);
                inputMenu.setKeyBoardVisible(isShowKeyBoard);
                inputMenu.setEmojiIconState(isShowKeyBoard);
                // When the keyboard appears, the emoji panel is attached if needed and made
                // visible.
                if (isShowKeyBoard) {
                    if (inputMenu.getEmojiViewParent() == null) {
                        inputMenu.setEmojiViewVisible();
                        inputMenu.addEmojiView();
                    } else {
                        inputMenu.setEmojiViewVisible();
                    }
                } else {
                    if (!isShowEmoji) {
                        if (inputMenu.getEmojiViewParent() == null) {
                        }
                    }
                }

                // With neither keyboard nor emoji panel requested, the panel is detached.
                if (!isShowKeyBoard && !isShowEmoji) {
                    inputMenu.removeEmojiView();
                    isShowEmoji = false;
                }
            }
        });
        voiceModeView = (VoiceModeView) findViewById(R.id.activity_message_list_voiceModeView);
        // The done button hides the hint at once and cancels its pending timed hide.
        voiceModeView.setOnDoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVoiceModeView();
            }
        });
        voiceRecorderView = (NewChatBarVoiceRecorderTipsView) findViewById(R.id.activity_test_recorderTipsView);
        recyclerView = chatList.getRecyclerView();
        // Stores the display height in a static field of AppConfig for other code to read.
        AppConfig.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The thread and size limit are pushed only after the input bar reports it is ready; both
        // messageList and its account are null-checked here.
        inputMenu.init(new ChatInputToolBar.inputbarInitListener() {
            @Override
            public void initSucceed() {
                inputMenu.setThread(thread);
                if (messageList != null) {
                    CMAccount cmAccount = messageList.getOwnerAccount();
                    if (cmAccount != null) {
                        inputMenu.setMaxMsgSizeInfo(cmAccount.maxMsgSizeInKb, cmAccount.maxMsgSizeInKbDesc);
                    }
                }
            }
        });
        swipeRefreshLayout = chatList.getSwipeRefreshLayout();
        // Three color resources cycle in the pull-to-refresh spinner.
        swipeRefreshLayout.setColorSchemeResources(R.color.color_o, R.color.color_y, R.color.color_gr);
        inputMenu.setChatInputMenuListener(new ChatInputToolBar.ChatInputMenuListener() {

            // Checks run in order: an invalid account token stops the send with a toast, then
            // empty text with no attachments shows a toast, then a failing size check stops the
            // send.
            @Override
            public void onSendMessage(String content) {
                //判断Account的Token是否有效
                if (!messageList.getOwnerAccount().isValid) {
                    ToastUtils.showShortToast(MessageListActivity.this, getString(R.string.token_fail));
                    return;
                }
                //判断EditText和附件是否为空
                if (TextUtils.isEmpty(content) && inputMenu.getAttachMentAndPicContent().size() == 0) {
                    //提示文本不能为空
                    ToastUtils.showShortToast(MessageListActivity.this, getResources().getString(R.string.send_empty_email));
                } else if (inputMenu.checkAttachmentSize()) {
                    //附件大小检查未通过，不发送
                } else {
                    // Attachments that no longer exist or cannot be read are dropped silently
                    // before sending.
                    List<File> list = new ArrayList<File>();
                    List<AttachmentModel> fileList = inputMenu.getAttachMentAndPicContent();
                    for (AttachmentModel model : fileList) {
                        File file = new File(model.path);
                        if (file.exists() && file.canRead()) {
                            list.add(file);
                        }
                    }
                    AnalyticsManager.getInstance().postEvent("sent.sent_button", 2);
                    // The reply is handed to the message list; attachments are cleared, a refresh
                    // is scheduled and the saved draft is removed.
                    messageList.reply(null, content, list, 2);
                    inputMenu.clearAttachMentAndPicContent();
                    handlers.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
                    handlers.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, TIME_DELAY_REFRESH_SELECT_LAST);
                    removeDraft();
                }
            }

            @Override
            public void onChoosePicFromAlblum() {
                //相册
                ChooseImageUtils.selectPicFromLocal(MessageListActivity.this);
            }

            @Override
            public void onChoosePicFromCamera() {
                //拍照
                ChooseImageUtils.selectPicFromCamera(MessageListActivity.this, createCameraFile());
            }

            @Override
            public void onVoiceRecorderSuccess(String voiceFilePath, int voiceTimeLength) {
                ToastUtils.showShortToast(MessageListActivity.this, getResources().getString(R.string.message_record_success));
                AnalyticsManager.getInstance().postEvent("sent.sent_button", 2);
                File file = new File(voiceFilePath);
                messageList.reply(file, voiceTimeLength);
                inputMenu.clearAttachMentAndPicContent();
                handlers.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
                handlers.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, TIME_DELAY_REFRESH_SELECT_LAST);
            }

            @Override
            public void onAttachment() {
                //文件选择
                Intent intent = new Intent(MessageListActivity.this, FileMainActivity.class);
                // The chosen file comes back through onActivityResult under REQUEST_CODE_FILE.
                startActivityForResult(intent, REQUEST_CODE_FILE);
            }

            @Override
            public void onFirstRecordeVoiceMessage() {
                // The guide is added over the base layout; commitAllowingStateLoss avoids an
                // exception if state was already saved.
                getSupportFragmentManager().beginTransaction().add(R.id.activity_base_layout, new MessageListVoiceGuideFragment()).commitAllowingStateLoss();
                //已显示引导框，记录标记
                AppContext.getInstance().commonSetting.setVoiceGuideFlag();
            }

            // Toggles the emoji panel in three cases: with the keyboard up it hides the keyboard
            // and switches to emoji; with no panel attached it attaches one in emoji mode; with a
            // panel already in emoji mode it brings the keyboard back, otherwise it switches that
            // panel to emoji.
            @Override
            public void setOnEmojiListener() {
                if (isShowKeyBoard) {//显示键盘时，关闭键盘显示表情，标记为表情页
                    hideKeyboard();
                    inputMenu.switchEmojiMode();
                    isShowEmoji = true;
                } else {
                    if (inputMenu.getEmojiViewParent() == null) {
                        inputMenu.addEmojiView();
                        isShowEmoji = true;
                        inputMenu.switchEmojiMode();
                    } else {
                        if (inputMenu.isEmojiMode()) {
                            inputMenu.showKeyBoard();
                        } else {
                            isShowEmoji = true;
                            inputMenu.switchEmojiMode();
                        }
                    }
                }
            }

            @Override
            public void onClickEditView() {
                // Tapping the text field clears the emoji flag so the keyboard listener may remove
                // the panel.
                isShowEmoji = false;
            }

            // The first message in the list is passed as the one being replied to; typed text and
            // any attachments go along, and the result returns under 10001.
            @Override
            public void onClickReply(String content, boolean isReplyAll) {
                Intent in = new Intent(MessageListActivity.this, EmailEditActivity.class);
                List<CMMessage> list = messageList.getMessageList();
                if (!list.isEmpty()) {
                    in.putExtra("id", list.get(0).msgId);
                    in.putExtra("item", list.get(0));
                }
                if (isReplyAll) {
                    in.putExtra("type", "REPLY_ALL");
                } else {
                    in.putExtra("type", "REPLY");
                }
                in.putExtra("content", content);
                if (!ListUtils.isEmpty(inputMenu.getAttachMentAndPicContent())) {
                    in.putExtra("attachment", (Serializable) (inputMenu.getAttachMentAndPicContent()));
                }
                startActivityForResult(in, 10001);

            }

            // Forwards the first message with the typed text only; attachments in the input bar
            // are not passed.
            @Override
            public void onClickForward(String content) {
                Intent in = new Intent(MessageListActivity.this, EmailEditActivity.class);
                in.putExtra("type", "FORWARD");
                List<CMMessage> list = messageList.getMessageList();
                if (!list.isEmpty()) {
                    in.putExtra("item", list.get(0));
                    in.putExtra("id", list.get(0).msgId);
                }
                in.putExtra("content", content);
                startActivityForResult(in, 10001);
            }

            // Mirrors the emoji toggle for the attachment panel; each time the panel is shown an
            // ad view for the input-box unit is fetched and added, and tapping again while in
            // attachment mode closes the panel.
            @Override
            public void onClickExpandAddAttachment() {
                if (isShowKeyBoard) {
                    hideKeyboard();
                    //统一在Emoji界面中判断是否是附件
                    inputMenu.switchAttachmentMode();
                    inputMenu.switchAttachmentMode();

                    View view = ADManager.getInstance().getView(MessageListActivity.this, ADUnitEnum.ADUnit_Message_InputBox_Window);
                    inputMenu.addADView(view);

                    isShowEmoji = true;
                } else {
                    if (inputMenu.getEmojiViewParent() == null) {
                        inputMenu.addEmojiView();
                        isShowEmoji = true;

                        inputMenu.switchAttachmentMode();

                        View view = ADManager.getInstance().getView(MessageListActivity.this, ADUnitEnum.ADUnit_Message_InputBox_Window);
                        inputMenu.addADView(view);
                    } else {
                        if (inputMenu.isAttachmentMode()) {
                            inputMenu.removeEmojiView();

                            isShowEmoji = false;//不显示表情
                        } else {
                            isShowEmoji = true;
                            inputMenu.switchAttachmentMode();

                            View view = ADManager.getInstance().getView(MessageListActivity.this, ADUnitEnum.ADUnit_Message_InputBox_Window);
                            inputMenu.addADView(view);
                        }
                    }
                }
            }
        });

        // Relays recorder states to the tips view: shown on start, updated with level, cancel and
        // countdown states, and hidden 800 ms after a stop, time-up or too-short recording so the
        // last state stays visible briefly.
        inputMenu.setChatBarVoiceRecorderTipsViewListener(new ChatBarVoiceRecorderTipsView.OnRecorderTipViewListener() {
            @Override
            public void onStartRecording() {
                voiceRecorderView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopRecording() {
                //延迟800毫秒后隐藏提示
                voiceRecorderView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        voiceRecorderView.setGone();
                        voiceRecorderView.setVisibility(View.GONE);
                    }
                }, 800);
            }

            @Override
            public void onRecording(int level) {
                voiceRecorderView.setVoiceView(level);
            }

            @Override
            public void onNormal() {
                voiceRecorderView.setMode();
            }

            @Override
            public void onReleaseToCancel() {
                voiceRecorderView.onMoveCancel();
            }

            @Override
            public void onCounting(int arg) {
                voiceRecorderView.onCounting(arg);
            }

            @Override
            public void onTimesUp() {
                voiceRecorderView.timesUp();
                //延迟800毫秒后隐藏提示
                voiceRecorderView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        voiceRecorderView.setGone();
                        voiceRecorderView.setVisibility(View.GONE);
                    }
                }, 800);
            }

            @Override
            public void tooShort() {
                voiceRecorderView.whenTooShort();
                //延迟800毫秒，显示提示took too short
                voiceRecorderView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        voiceRecorderView.setGone();
                        voiceRecorderView.setVisibility(View.GONE);
                    }
                }, 800);
            }
        });
        // Adapter setup must come before the refresh listener, which reads the adapter's last
        // item.
        onMessageListInit();
        setRefreshLayoutListener();
        // Only the opened event is handled, making the drawer view itself consume clicks.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            /**
             * 抽屉被完全展开时被调用 此处设置抽屉布局子类可以点击
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerView.setClickable(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Names the photo by the current time in milliseconds plus ".jpg" inside the account's camera
     * folder, creating the folder if needed.
     */
    private File createCameraFile() {
        fileCamera = new File(ChatBarPathUtil.getInstance(this, messageList.getOwnerAccount().mailbox).getCameraPath(),
                System.currentTimeMillis() + ".jpg");
        fileCamera.getParentFile().mkdirs();
        return fileCamera;
    }

    /**
     * Runs with the views bound: sets the account on the input bar, fills the drawer, restores the
     * draft and places the top ad.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

        inputMenu.setAccount(messageList.getOwnerAccount().mailbox);
        setThreadToFragment();
        readDraft();
        // When the ad unit is available, a non-null view shows the container's parent and a null
        // view hides it; when it is not available, the layout's own visibility stays.
        if (ADManager.getInstance().adUnitAvailable(ADUnitEnum.ADUnit_Message_Top)) {
            View view = ADManager.getInstance().getView(this, ADUnitEnum.ADUnit_Message_Top);
            if (view != null) {
                ((View) adContainer.getParent()).setVisibility(View.VISIBLE);
                adContainer.addView(view);
            } else {
                ((View) adContainer.getParent()).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Does nothing while the list is empty; otherwise refreshes the thread's contacts and hands
     * the thread to the members fragment.
     */
    public void setThreadToFragment() {
        List<CMMessage> list = messageList.getMessageList();
        if (!list.isEmpty()) {
            thread.updateContacts();
            messageListSettingFragment.setMessage(thread);
        }
    }

    /**
     * Resends the message at the tapped row and schedules a refresh to show its new state.
     */
    @Override
    public void onResend(int position) {
        messageList.reSend(messageModelList.get(position).message);
        handlers.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
        handlers.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, TIME_DELAY_REFRESH_SELECT_LAST);
    }

    @Override
    public void onBubbleClick(int position) {
        // Opens the detail screen for the tapped row; the guard only checks that the list is not
        // empty.
        if (messageModelList.size() > 0) {
            AnalyticsManager.getInstance().postEvent("Details.entrance", 2);
            Intent intent = new Intent(this, MessageDetailActivity.class);
            intent.putExtra("item", messageModelList.get(position).message);
            startActivity(intent);
        }
    }

    /**************点击空白处隐藏软键盘******************/

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down, hides the keyboard and emoji panel when the focused view is an
        // EditText and the touch falls outside its widened area; the event is always passed on so
        // the tap still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 点击屏幕空白区域隐藏软键盘
     * <p>
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            // The kept area is widened 68 dp above the field and by the stored keyboard height
            // below it. Example: field at window y 1000, height 120, density 3, keyboard 700 px
            // gives top 796 and bottom 1820, so a tap at y 1500 keeps the keyboard.
            int top = leftTop[1] - DipPixUtil.dip2px(this, 68);
            int bottom = leftTop[1] + v.getHeight() + AppContext.getInstance().commonSetting.getSoftKeyBoardHeight();
            int right = left + v.getWidth();
            // Bounds are exclusive; a tap exactly on an edge counts as outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // A null focus or a non-EditText focus never hides the keyboard.
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void hideSoftInput(IBinder token) {
        // A null token does nothing; otherwise the emoji panel is removed too, and HIDE_NOT_ALWAYS
        // leaves a keyboard the user opened explicitly.
        if (token != null) {
            inputMenu.removeEmojiView();
            isShowEmoji = false;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBubbleLongClick(int position) {
        // Long press opens the action screen for that row only outside edit mode.
        if (!messageRecyclerAdapter.isCheckable()) {
            MessageListLongClickActionActivity.start(this, messageModelList.get(position));
        }
    }

    private void startEdit() {
        // Checkable mode with pull-to-refresh disabled; the input bar is hidden, the divider shown
        // and the nav bar switched to the editing menu.
        messageRecyclerAdapter.setType(1);
        messageRecyclerAdapter.setCheckable(true);
        swipeRefreshLayout.setEnabled(false);
        messageRecyclerAdapter.notifyDataSetChanged();

        initEditingTitle(navBarLayout);
        inputMenu.setVisibility(View.GONE);
        viewLine.setVisibility(View.VISIBLE);
    }

    public void stopEdit() {
        // Leaves check mode and restores refresh, input bar and the common title, which reinstalls
        // the normal menu listener.
        messageRecyclerAdapter.setCheckable(false);
        swipeRefreshLayout.setEnabled(true);
        messageRecyclerAdapter.notifyDataSetChanged();

        initCommonTitle();
        inputMenu.setVisibility(View.VISIBLE);
        viewLine.setVisibility(View.GONE);
    }

    private void initCommonTitle() {

        // The back arrow goes through onBackPressed, so drawer, edit mode and emoji panel are
        // closed before the screen is left.
        navBarLayout.setHomeText(getResources().getString(R.string.font_icon_back), R.color.color_title_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().postEvent("action.cancel_slt", 10);
                onBackPressed();
            }
        });
        refreshTitle();
        FontTextView titleView = navBarLayout.getTitleView();
        titleView.setVisibility(View.VISIBLE);
        StatusBarUtil.setStatusBar3283FD(this);

        // With speaker mode off, an earpiece icon is shown to the right of the title.
        if (!AppContext.getInstance().commonSetting.getSpeakerMode()) {
            Drawable img = ContextCompat.getDrawable(this, R.drawable.font_icon_earphone);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        }

        navBarLayout.setNavBarBackgroundDrawable(getResources().getColor(R.color.color_3283FD_485668));
        setToolBarMenu();
    }

    private void setToolBarMenu() {
        navBarLayout.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
                // The feedback screen gets no menu items; otherwise a members item with id 100
                // comes first, followed by the folder's actions.
                if (!TYPE_FEEDBACK.equals(type)) {
                    navBarLayout.setMoreDefaultResId(R.drawable.ic_font_more);
                    menu.addItem(100, R.drawable.font_icon_group, getString(R.string.members), true);
                    for (ActionHelper.MenuActionModel e : menuActionList) {
                        menu.addItem(e.code, e.iconId, e.desc, e.showAsNavbar);
                    }
                }
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem menuItem) {
                int id = menuItem.getItemId();
                // Id 100 opens the members drawer only when the list has rows; ids 3, 4, 5, 1 and
                // 7 enter the move, archive, unarchive, trash and delete edit modes.
                if (id == 100) {
                    if (messageModelList != null && messageModelList.size() > 0) {
                        drawerLayout.openDrawer(Gravity.END);
                    }
                } else if (id == 3) {
                    checkOnMove();
                } else if (id == 4) {
                    checkOnArchive();
                } else if (id == 5) {
                    checkOnUnarchive();
                } else if (id == 1) {
                    checkOnTrash();
                } else if (id == 7) {
                    checkOnDelete();
                }
                return false;
            }
        });
    }

    /**
     * Each checkOn method sets up edit mode for one action: a select-all item with code 100 plus
     * that action's code, a title for the action, a plain title color without the earpiece icon,
     * then startEdit.
     */
    private void checkOnMove() {
        menuActionListOnEditable.clear();
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(100, 0, getResources().getString(R.string.message_SELECT_ALL), true));
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(3, 0, getResources().getString(R.string.font_icon_move), true, true));
        navBarLayout.setTitle(getResources().getString(R.string.others_Move_to));
        navBarLayout.setTitleColor(getResources().getColor(R.color.color_w_w));
        navBarLayout.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        startEdit();
    }

    /**
     * Same pattern with code 4 for archiving.
     */
    private void checkOnArchive() {
        menuActionListOnEditable.clear();
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(100, 0, getResources().getString(R.string.message_SELECT_ALL), true));
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(4, 0, getResources().getString(R.string.font_icon_archive), true, true));
        navBarLayout.setTitle(getResources().getString(R.string.others_Archive));
        navBarLayout.setTitleColor(getResources().getColor(R.color.color_w_w));
        navBarLayout.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        startEdit();
    }

    /**
     * Same pattern with code 5, whose editing action moves messages to Inbox.
     */
    private void checkOnUnarchive() {
        menuActionListOnEditable.clear();
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(100, 0, getResources().getString(R.string.message_SELECT_ALL), true));
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(5, 0, getResources().getString(R.string.font_icon_sendBox), true, true));
        navBarLayout.setTitle(getResources().getString(R.string.message_Unarchived));
        navBarLayout.setTitleColor(getResources().getColor(R.color.color_w_w));
        navBarLayout.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        startEdit();
    }

    /**
     * Same pattern with code 1, whose editing action moves messages to Trash.
     */
    private void checkOnTrash() {
        menuActionListOnEditable.clear();
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(100, 0, getResources().getString(R.string.message_SELECT_ALL), true));
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(1, 0, getResources().getString(R.string.font_icon_delete), true, true));
        navBarLayout.setTitle(getResources().getString(R.string.others_Trash));
        navBarLayout.setTitleColor(getResources().getColor(R.color.color_w_w));
        navBarLayout.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        startEdit();
    }

    /**
     * Same pattern with code 7, whose editing action deletes messages.
     */
    private void checkOnDelete() {
        menuActionListOnEditable.clear();
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(100, 0, getResources().getString(R.string.message_SELECT_ALL), true));
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(7, 0, getResources().getString(R.string.font_icon_delete), true, true));
        navBarLayout.setTitle(getResources().getString(R.string.undo_delete));
        navBarLayout.setTitleColor(getResources().getColor(R.color.color_w_w));
        navBarLayout.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        startEdit();
    }

    private void initEditingTitle(NavBarView toolbar) {
        // The close icon leaves edit mode and records the cancel event.
        toolbar.setHomeIcon(0);
        toolbar.setTitleSize(DipPixUtil.sp2px(this, 20));
        toolbar.setHomeText(getResources().getString(R.string.font_icon_close), R.color.color_w_w, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().postEvent("action.cancel_slt", 10);
                stopEdit();
            }
        });

        toolbar.setHomeTextSize(24);
        StatusBarUtil.setStatusBarGreen(this);
        toolbar.setSubtitle(null);
        toolbar.setNavBarBackgroundDrawable(getResources().getColor(R.color.color_green_float));
        // The editing menu shows menuActionListOnEditable; font-icon items get a larger title
        // size.
        toolbar.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {

                for (ActionHelper.MenuActionModel e : menuActionListOnEditable) {
                    NavBarMenuItem item = menu.addItem(e.code, e.iconId, e.desc, e.showAsNavbar);
                    item.setTitleColor(getResources().getColor(R.color.color_w3));
                    if (e.isFont) {
                        item.setTitleSize(24);
                    }
                }
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem menuItem) {
                int id = menuItem.getItemId();
                // Id 100 toggles select-all and stays in edit mode; every action id collects the
                // checked messages, runs its action only when at least one is checked, then always
                // leaves edit mode.
                if (id == 100) {
                    selectAll();
                } else if (id == 3) {
                    List<CMMessage> messageList = itemList2RawList(messageRecyclerAdapter.getCheckedList());
                    if (!messageList.isEmpty()) {
                        onMoveTo(messageList);
                    }
                    stopEdit();
                } else if (id == 4) {
                    List<CMMessage> messageList = itemList2RawList(messageRecyclerAdapter.getCheckedList());
                    if (!messageList.isEmpty()) {
                        onArchive(messageList);
                    }
                    stopEdit();
                } else if (id == 5) {
                    List<CMMessage> messageList = itemList2RawList(messageRecyclerAdapter.getCheckedList());
                    if (!messageList.isEmpty()) {
                        onMoveToInbox(messageList);
                    }
                    stopEdit();
                } else if (id == 1) {
                    List<CMMessage> messageList = itemList2RawList(messageRecyclerAdapter.getCheckedList());
                    if (!messageList.isEmpty()) {
                        onMoveToTrash(messageList);
                    }
                    stopEdit();
                } else if (id == 7) {
                    List<CMMessage> messageList = itemList2RawList(messageRecyclerAdapter.getCheckedList());
                    if (!messageList.isEmpty()) {
                        onDelete(messageList);
                    }
                    stopEdit();
                }
                return false;
            }
        });
    }

    private void updateSelectAllState() {
        // Equal checked and row counts show the unselect label; an empty list with nothing checked
        // counts as equal too. Example: 5 rows with 5 checked shows unselect, 4 checked shows
        // select all.
        if (messageRecyclerAdapter.getCheckedList().size() == messageRecyclerAdapter.getItemCount()) {
            navBarLayout.getMenuItem(100).setTitle(getResources().getString(R.string.message_UNSELECT_ALL));
        } else {
            navBarLayout.getMenuItem(100).setTitle(getResources().getString(R.string.message_SELECT_ALL));
        }
        messageRecyclerAdapter.getCheckedList().size();
    }

    private void selectAll() {
        // Toggles between no rows and all rows checked, then refreshes the label and every row.
        if (messageRecyclerAdapter.getCheckedList().size() == messageRecyclerAdapter.getItemCount()) {
            messageRecyclerAdapter.setCheckedList(Collections.<MessageListModel>emptyList());
        } else {
            messageRecyclerAdapter.setCheckedList(messageRecyclerAdapter.getItems());
        }

        updateSelectAllState();
        messageRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back closes, in order of priority, the members drawer, edit mode or the emoji panel;
        // only when none is open is the draft saved and the screen left.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (messageRecyclerAdapter.isCheckable()) {
            stopEdit();
        } else if (inputMenu.isHasEmojiView()) {
            // While the text field has focus, back is consumed and the panel stays.
            if (!inputMenu.isEditTextHasFocus()) {
                isShowEmoji = false;
                inputMenu.removeEmojiView();
            }
        } else {
            saveDraft();
            super.onBackPressed();
        }
    }

    public void saveDraft() {
        // Text is trimmed before it is checked and stored.
        String s = inputMenu.getEaseChatInputMenu().getEditText().getText().toString().trim();
        // No attachments and blank text removes any stored draft instead of saving an empty one.
        if (inputMenu.getAttachMentAndPicContent().size() <= 0 && TextUtils.isEmpty(s.trim())) {
            removeDraft();
        } else {
            EmailDraft emailDraft = new EmailDraft();
            // Drafts are keyed by thread id and folder tag joined with an underscore, e.g.
            // "t1_INBOX" for thread "t1" in folder "INBOX".
            emailDraft.id = thread.id + "_" + thread.folderTag;
            emailDraft.content = s;
            for (AttachmentModel attachmentModel : inputMenu.getAttachMentAndPicContent()) {
                emailDraft.attachmentFilePathList.add(attachmentModel.path);
            }

            DraftManager.getInstance().putDraft(emailDraft);
        }
    }

    public void removeDraft() {
        DraftManager.getInstance().removeDraft(thread.id + "_" + thread.folderTag);
    }

    /**
     * Restores the text and each stored path; photo MIME types return as image attachments, other
     * files as file attachments with name and suffix. Paths are not checked for existence.
     */
    public void readDraft() {
        EmailDraft emailDraft = DraftManager.getInstance().getDraft(thread.id + "_" + thread.folderTag);
        if (emailDraft != null) {
            inputMenu.setEditContent(emailDraft.content);
            for (String filePath : emailDraft.attachmentFilePathList) {
                AttachmentModel attachmentModel = new AttachmentModel();
                File file = new File(filePath);

                if (AttachmentUtil.isPhotos(FileUtils.getMIMEType(filePath))) {
                    attachmentModel.path = filePath;
                    inputMenu.setImageViewByFilePath(attachmentModel);
                } else {
                    attachmentModel.path = filePath;
                    attachmentModel.title = file.getName();
                    attachmentModel.suffixType = FileUtils.getFileSuffix(filePath);
                    inputMenu.setAttachmentByFilePath(attachmentModel);
                }

            }
        }
    }

    @Override
    public boolean isAllRead(List<MessageListModel> list) {
        // An empty selection is reported as not all read, so callers see false rather than a
        // vacuous true.
        if (list.isEmpty()) {
            return false;
        }
        for (MessageListModel element : list) {
            if (element.message.read_status == false) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isAllFlagged(List<MessageListModel> list) {
        // Same rule for the starred state: empty gives false, any unstarred message gives false.
        if (list.isEmpty()) {
            return false;
        }
        for (MessageListModel element : list) {
            if (element.message.starred == false) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Ignores readings when there is no adapter or voice player, or when the player's current
        // mode is 1.
        if(messageRecyclerAdapter !=null && messageRecyclerAdapter.getVoicePlayManager() !=null){
            int currentMode = messageRecyclerAdapter.getVoicePlayManager().getCurrentMode();
            if (currentMode == 1) {
                return;
            }
        }else{
            return;
        }
        // Acts only while a recording plays; a reading equal to the sensor's maximum range counts
        // as far away and switches to the speaker and releases the screen lock, any smaller value
        // counts as near and switches to the earpiece with the screen off.
        float value = event.values[0];
        if(messageRecyclerAdapter.getVoicePlayManager().isPlaying()){//如果播放了录音，则在拿起拿远时转换扬声器和听筒
            if (value == sensor.getMaximumRange()) {
                messageRecyclerAdapter.getVoicePlayManager().changeToSpeaker();//切换扬声器
                showVoiceModeView();
                setScreenOn();//释放距离感应熄屏锁

            }else{
                messageRecyclerAdapter.getVoicePlayManager().changeToEarpiece();
                setScreenOff();
            }
        }

    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onMoveTo(List<CMMessage> list) {
        // The source folder id comes from the virtual folder for the list's current folder tag.
        String id = messageList.getOwnerAccount().getVirtualFolderByTag(messageList.getFolderTag()).id;
        StringBuffer eventValue = new StringBuffer();
        // The event value names the first message and, for more than one, the count, e.g.
        // "msg:m7:3" for three messages starting with m7.
        if(!list.isEmpty()) {
            CMMessage message = list.get(0);
            eventValue.append("msg:").append(message.msgId);
            if(list.size() > 1)
                eventValue.append(":").append(String.valueOf(list.size()));
        }
        AnalyticsManager.getInstance().postEvent("move_to.move_to_source", 10, eventValue.toString());
        Intent intent = new Intent(this, MoveToActivity.class);
        intent.putExtra("ACCOUNT", messageList.getOwnerAccount().mailbox);
        intent.putExtra("FROM_FOLDER", id);
        intent.putExtra("ENABLE_CATEGORY", true);
        // The chosen folder comes back under REQUEST_CODE_MOVETO, where list2Move supplies the
        // messages.
        startActivityForResult(intent, REQUEST_CODE_MOVETO);
        list2Move = list;
    }

    /**
     * Messages waiting for the move-to result, and the last action started; each undo bar keeps
     * its own copy of the action.
     */
    List<CMMessage> list2Move;
    IAction currentAction;


    @Override
    public void onDelete(List<CMMessage> list) {
        // Deletes from memory at once and on the server when the undo bar hides without an undo.
        final IAction action = new DeleteMessages(list);
        currentAction = action;
        action.doInMem();
        UndoBar undoBar = new UndoBar.Builder(this)
                .setMessage(getString(R.string.undo_delete))
                .setAlignParentBottom(true)
                .setListener(new UndoBar.Listener() {
                    @Override
                    public void onHide() {
                        action.doReal();
                    }

                    @Override
                    public void onUndo(Parcelable token) {
                        action.undo();
                        AnalyticsManager.getInstance().postEvent("Undo.undo_source"
                                , getString(R.string.undo_delete));
                    }
                }).setDistanceFromBottom(DipPixUtil.dip2px(this, 70)).create();
        undoBar.show();
    }

    @Override
    public void onArchive(List<CMMessage> list) {
        // Archive logs an event in the same "msg:<id>[:<count>]" format, then moves the messages
        // to "Archive" behind an undo bar.
        StringBuffer eventValue = new StringBuffer();
        if(!list.isEmpty()) {
            CMMessage message = list.get(0);
            eventValue.append("msg:").append(message.msgId);
            if(list.size() > 1)
                eventValue.append(":").append(String.valueOf(list.size()));
        }
        AnalyticsManager.getInstance().postEvent("archive.archive_source", 10, eventValue.toString());
        currentAction = new MoveMessagesToFolder(list, "Archive", false);
        currentAction.doInMem();
        final IAction action = currentAction;
        UndoBar undoBar = new UndoBar.Builder(this)
                .setMessage(getString(R.string.undo_move_to_archive))
                .setAlignParentBottom(true)
                .setListener(new UndoBar.Listener() {
                    @Override
                    public void onHide() {
                        action.doReal();
                    }

                    @Override
                    public void onUndo(Parcelable token) {
                        action.undo();
                        AnalyticsManager.getInstance().postEvent("Undo.undo_source"
                                , getString(R.string.undo_move_to_archive));
                    }
                }).setDistanceFromBottom(DipPixUtil.dip2px(this, 70)).create();
        undoBar.show();
    }

    @Override
    public void onMoveToInbox(List<CMMessage> list) {
        // Moves to "Inbox" behind an undo bar, without an analytics event.
        currentAction = new MoveMessagesToFolder(list, "Inbox", false);
        currentAction.doInMem();
        final IAction action = currentAction;
        UndoBar undoBar = new UndoBar.Builder(this)
                .setMessage(getString(R.string.undo_move_to_inbox))
                .setAlignParentBottom(true)
                .setListener(new UndoBar.Listener() {
                    @Override
                    public void onHide() {
                        action.doReal();
                    }

                    @Override
                    public void onUndo(Parcelable token) {
                        action.undo();
                        AnalyticsManager.getInstance().postEvent("Undo.undo_source"
                                , getString(R.string.undo_move_to_inbox));
                    }
                }).setDistanceFromBottom(DipPixUtil.dip2px(this, 70)).create();
        undoBar.show();
    }

    @Override
    public void onMoveToTrash(List<CMMessage> list) {
        // Logs the trash event, then moves the messages to "Trash" behind an undo bar.
        StringBuffer eventValue = new StringBuffer();
        if(!list.isEmpty()) {
            CMMessage message = list.get(0);
            eventValue.append("msg:").append(message.msgId);
            if(list.size() > 1)
                eventValue.append(":").append(String.valueOf(list.size()));
        }
        AnalyticsManager.getInstance().postEvent("trash.trash_source", 10, eventValue.toString());
        currentAction = new MoveMessagesToFolder(list, "Trash", false);
        currentAction.doInMem();
        final IAction action = currentAction;
        UndoBar undoBar = new UndoBar.Builder(this)
                .setMessage(getString(R.string.undo_move_to_trash))
                .setAlignParentBottom(true)
                .setListener(new UndoBar.Listener() {
                    @Override
                    public void onHide() {
                        action.doReal();
                    }

                    @Override
                    public void onUndo(Parcelable token) {
                        action.undo();
                        AnalyticsManager.getInstance().postEvent("Undo.undo_source"
                                , getString(R.string.undo_move_to_trash));
                    }
                }).setDistanceFromBottom(DipPixUtil.dip2px(this, 70)).create();
        undoBar.show();
    }

    @Override
    public void onFlag(List<CMMessage> list, boolean flag) {
        StringBuffer eventValue = new StringBuffer();
        if(!list.isEmpty()) {
            CMMessage message = list.get(0);
            eventValue.append("msg:").append(message.msgId);
            if(list.size() > 1)
                eventValue.append(":").append(String.valueOf(list.size()));
        }
        // Flagging and unflagging log under separate event names and show different undo messages.
        if(flag)
            AnalyticsManager.getInstance().postEvent("flag_unflag.flag_source", 11, eventValue.toString());
        else
            AnalyticsManager.getInstance().postEvent("flag_unflag.unflag_source", 11, eventValue.toString());

        currentAction = new FlagMessages(list, flag);
        currentAction.doInMem();
        final IAction action = currentAction;
        final String flagMsg;
        if (flag) {
            flagMsg = getString(R.string.flag);
        } else {
            flagMsg = getString(R.string.undo_un_flag);
        }
        UndoBar undoBar = new UndoBar.Builder(this)
                .setMessage(flagMsg)
                .setAlignParentBottom(true)
                .setListener(new UndoBar.Listener() {
                    @Override
                    public void onHide() {
                        action.doReal();
                    }

                    @Override
                    public void onUndo(Parcelable token) {
                        action.undo();
                        AnalyticsManager.getInstance().postEvent("Undo.undo_source"
                                , flagMsg);
                    }
                }).setDistanceFromBottom(DipPixUtil.dip2px(this, 70)).create();
        undoBar.show();
    }

    /**
     * Marking as read, snooze and item clicks do nothing in this screen.
     */
    @Override
    public void onMarkAsRead(List<CMMessage> list, boolean asRead) {

    }

    @Override
    public void onSnooze(CMMessage cmMessage) {

    }

    @Override
    public void onItemClicked(CMMessage cmMessage) {

    }

    /**
     * Routes voice playback on headset changes: plugging in switches to headset mode, unplugging
     * resumes playback, and audio becoming noisy pauses it and switches to the speaker.
     */
    class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    // The "state" extra of ACTION_HEADSET_PLUG is 1 when plugged and 0 when
                    // unplugged; other values are ignored.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 1) {
                        messageRecyclerAdapter.getVoicePlayManager().changeToHeadsetMode();
                    } else if (state == 0) {
                        messageRecyclerAdapter.getVoicePlayManager().resume();
                    }
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    messageRecyclerAdapter.getVoicePlayManager().pause();
                    messageRecyclerAdapter.getVoicePlayManager().changeToSpeaker();
                    break;

            }
        }
    }

}
