/*
 * Shows a pushed snooze or reminder notice in a window as wide as the screen, and lets the user
 * open the thread, snooze it again or dismiss it. onCreate reads a PushModel and an optional
 * CMThread from the launching intent and sets type from the push type. It then loads the thread
 * through ThreadListCenter and calls refreshView, which fills the views from thread data first and
 * push data second. onClick branches on that same type: the detail button opens
 * MessageListActivity, the alarm button stacks a SnoozeFragment over the root layout, and done or
 * a tap on the background closes the screen.
 */
package com.belrador.letterchat.ui.activities.snooze;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.api.CursorActionType;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.model.PushModel;
import com.belrador.letterchat.ui.activities.message.MessageListActivity;
import com.belrador.letterchat.ui.activities.thread.item.ThreadItem;
import com.belrador.letterchat.ui.layout.PortraitView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SnoozeShowActivity extends FragmentActivity implements View.OnClickListener {
    TextView timeView;
    TextView nameView;
    TextView subjectView;
    TextView contentView;
    PortraitView avatarView;
    Button doneView;
    Button alarmBtn;
    Button detailBtn;
    ThreadItem item;
    CMThread thread;
    PushModel model;
    RelativeLayout mLayoutCancel;

    int type;//0表示snooze类型的信息，1表示跳转消息列表的信息

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is tested, so a gesture that starts inside the window and drags out of
        // it does not close the screen.
        boolean flag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // If event outside the window, then close this activity
            if (isOutOfBounds(this, event)) {
                finish();
                flag = true;
            } else {
                flag = super.onTouchEvent(event);
            }
        } else {
            flag = super.onTouchEvent(event);
        }

        return flag;
    }

    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The touch point is measured relative to the window, so negative values or values past
        // the decor size lie outside it. The scaled slop adds a tolerance margin. With a slop of
        // 16 and a width of 1080, x = 1090 still counts as inside, while x = 1100 or x = -20 is
        // outside.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snooze_show);
        Window window = this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Sets the window width to the display's pixel width so the window spans the whole screen
        // instead of wrapping its content.
        wlp.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(wlp);
        doneView = (Button) findViewById(R.id.tv_done);
        timeView = (TextView) findViewById(R.id.activity_snooze_show_time);
        nameView = (TextView) findViewById(R.id.activity_snooze_show_name);
        subjectView = (TextView) findViewById(R.id.activity_snooze_show_subject);
        contentView = (TextView) findViewById(R.id.activity_snooze_show_txt_content);
        avatarView = (PortraitView) findViewById(R.id.activity_snooze_show_title);
        alarmBtn = (Button) findViewById(R.id.activity_snooze_show_alarm);
        detailBtn = (Button) findViewById(R.id.activity_snooze_detail);

        detailBtn.setOnClickListener(this);
        alarmBtn.setOnClickListener(this);
        doneView.setOnClickListener(this);
        mLayoutCancel = (RelativeLayout) findViewById(R.id.activity_snooze_show);
        mLayoutCancel.setOnClickListener(this);
        // The intent must carry a PushModel under "item", because model is dereferenced right
        // away. A pushType other than the two handled values leaves type at 0 and the views
        // unfilled.
        model = (PushModel) getIntent().getSerializableExtra("item");
        thread = (CMThread) getIntent().getSerializableExtra("add");
        if ("snooze_message".equals(model.pushType)) {
            type = 0;
            // A thread passed under "add" takes precedence, and the lookup by id runs only when it
            // is absent. If the thread is not cached, item stays null and refreshView falls back
            // to the push data.
            if (thread == null) {
                thread = ThreadListCenter.obtainThreadListCenter(model.email, model.folder).getThreadById(model.threadId);
            }
            if (thread != null) {
                item = new ThreadItem(thread);
            }
            refreshView(model);
        } else if ("goto_message_list".equals(model.pushType)) {
            type = 1;
            // This branch always looks the thread up by id and replaces any thread passed under
            // "add".
            thread = ThreadListCenter.obtainThreadListCenter(model.email, model.folder).getThreadById(model.threadId);
            if (thread != null) {
                item = new ThreadItem(thread);
            }
            refreshView(model);
        }
    }

    private void handleThreadMsg(final PushModel model) {
        ThreadListCenter.obtainThreadListCenter(model.email, "All:").updateNew(null);
        ThreadListCenter.obtainThreadListCenter(model.email, model.folder).updateNew(new ThreadListCenter.IFetchListListener() {
            @Override
            public void onLocalCache(CMAccount account, String folderTag) {

            }

            @Override
            public void onSuccess(CMAccount account, String folderTag, int unseen, CursorActionType action) {

            }

            @Override
            public void onError(CMException e) {
                refreshView(model);
            }
        });
    }

    private void refreshView(PushModel model) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(model.snoozeTime);
        // The date pattern comes from a string resource, so its format follows the app's
        // localisation. The result is appended after the snooze_at prefix.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.today_cal_type));
        timeView.setText(getString(R.string.snooze_at) + dateFormat.format(calendar.getTime()));
        if (!TextUtils.isEmpty(model.name)) {
            nameView.setText(model.name);
        } else {
            nameView.setText(model.fromAddress);
        }
        CMContact contact = null;
        // Snippet and subject are written only when a ThreadItem exists, so with no thread these
        // two views keep whatever text the layout gave them.
        if (item != null) {
            if (!TextUtils.isEmpty(item.getSnippet())) {
                contentView.setText(item.getSnippet());
            } else {
                contentView.setText(model.snippet);
            }
            contact = item.getFromContact();
            if (!TextUtils.isEmpty(item.getSubject())) {
                subjectView.setText(item.getSubject());
            } else {
                subjectView.setText(model.subject);
            }
        }
        // The contact is resolved in three steps: the thread's sender, then the contact store by
        // email, then a StrangerContact built from the push name, address and icon. This means
        // avatarView always receives a non-null contact.
        if (contact == null) {
            contact = ContactCenter.getInstance().getContactByEmail(model.fromAddress);
        }
        if (contact == null) {
            contact = new StrangerContact(model.name, null, model.fromAddress, false, null);
            contact.picThumbnail = model.icon;
        }
        avatarView.setContact(contact);
    }


    @Override
    public void onClick(View v) {
        if (v.equals(detailBtn)) {
            // For a snooze notice the message list is opened by thread id even when a thread
            // object was loaded.
            if (type == 0) {
                AnalyticsManager.getInstance().postEvent("thread.entrance", "SNOOZE_SHOW", "thd:" + model.threadId);
                Intent intent = MessageListActivity.launchMessageListById(this, model.threadId, model.email, "goto_message_list",
                        model.folder, model.subject);
                startActivity(intent);
                finish();
            } else if (type == 1) {
                // For a message-list notice the loaded thread is handed over directly, and the
                // screen falls back to launching by id only when the lookup found nothing. In both
                // cases the logged thread id matches the one being opened.
                if (thread != null) {
                    AnalyticsManager.getInstance().postEvent("thread.entrance", "SNOOZE_SHOW", "thd:" + thread.id);
                    Intent intent = new Intent(this, MessageListActivity.class);
                    intent.putExtra("thread", thread);
                    startActivity(intent);
                } else {
                    AnalyticsManager.getInstance().postEvent("thread.entrance", "SNOOZE_SHOW", "thd:" + model.threadId);
                    Intent intent = MessageListActivity.launchMessageListById(this, model.threadId, model.email, "goto_message_list",
                            model.folder, model.subject);
                    startActivity(intent);
                }
                finish();
            }
        } else if (v.equals(doneView)) {
            finish();
        } else if (v.equals(alarmBtn)) {
            if (type == 0) {
                // A snooze notice re-snoozes a single message, so the fragment gets the message id
                // as well as the thread location.
                SnoozeFragment f = new SnoozeFragment();
                f.setType(0);
                f.setMsgId(model.msgId, model.threadId, model.email, model.folder);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.activity_snooze_show, f);
                // commitAllowingStateLoss does not throw if the activity state was already saved,
                // but the added fragment may then be missing after a restore. The fragment is
                // placed in the same container that handles background-tap dismissal.
                transaction.commitAllowingStateLoss();
            } else if (type == 1) {
                SnoozeFragment f = new SnoozeFragment();
                f.setThreadId(model.threadId, model.email, model.folder);
                f.setType(1);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.activity_snooze_show, f);
                transaction.commitAllowingStateLoss();
            }
        } else if (v.equals(mLayoutCancel)) {
            finish();
        }

    }

}
