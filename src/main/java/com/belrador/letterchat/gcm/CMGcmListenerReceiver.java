package com.belrador.letterchat.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.MessageOperations;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.model.PushModel;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.message.MessageListActivity;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.activities.send.MessageDetailActivity;
import com.belrador.letterchat.ui.activities.snooze.SnoozeShowActivity;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Taps on the mail notifications built by CMGcmListenerService. "type" tells what was tapped: the
 * notification itself (PUSH_TYPE_MUILT, revoke, goto_message_list, category) opens the app there;
 * an action button (Archive, Mark as Read, Trash, Reply, Snooze) acts on the thread or message it
 * carries. Extras: "email", "thread" (CMThread), "message" (CMMessage), "item" (PushModel).
 */
public class CMGcmListenerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        final String email = intent.getStringExtra("email");
        if (type == null || email == null) {
            return;
        }
        final CMThread thread = (CMThread) intent.getSerializableExtra("thread");
        final CMMessage message = (CMMessage) intent.getSerializableExtra("message");
        final CMAccount account = AccountCenter.getInstance().getAccountByMailbox(email);

        switch (type) {
            case "Archive":
                cancelNotification(context, email);
                moveToFolder(account, thread, message, "Archive");
                break;
            case "Trash":
                cancelNotification(context, email);
                moveToFolder(account, thread, message, "Trash");
                break;
            case "Mark as Read":
                cancelNotification(context, email);
                if (account != null) {
                    ThreadPool.service.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (thread != null) {
                                ThreadListCenter.obtainThreadListCenter(email, thread.folderTag).markAsRead(single(thread), true);
                            } else if (message != null) {
                                List<CMMessage> list = new ArrayList<>(1);
                                list.add(message);
                                MessageOperations.markAsRead(account, list, true);
                            }
                        }
                    });
                }
                break;
            case "Reply":
                cancelNotification(context, email);
                if (message != null) {
                    Intent in = new Intent(context, EmailEditActivity.class);
                    in.putExtra("item", message);
                    in.putExtra("id", message.msgId);
                    in.putExtra("type", "REPLY");
                    startActivity(context, in);
                } else if (thread != null) {
                    Intent in = new Intent(context, MessageListActivity.class);
                    in.putExtra("thread", thread);
                    startActivity(context, in);
                }
                break;
            case "Snooze":
                cancelNotification(context, email);
                if (thread != null) {
                    Intent in = new Intent(context, SnoozeShowActivity.class);
                    in.putExtra("item", buildPushModel(email, thread));
                    in.putExtra("add", thread);
                    startActivity(context, in);
                }
                break;
            case "goto_message_list":
                clearUnread(email);
                if (thread != null) {
                    Intent in = new Intent(context, MainActivity.class);
                    in.setAction("goto_message_list");
                    in.putExtra("goto_message_list", "goto_message_list");
                    in.putExtra("thread", thread);
                    startActivity(context, in);
                } else {
                    openMain(context, null, email);
                }
                break;
            case "category":
                clearUnread(email);
                if (message != null) {
                    Intent in = new Intent(context, MessageDetailActivity.class);
                    in.putExtra("item", message);
                    startActivity(context, in);
                } else {
                    openMain(context, null, email);
                }
                break;
            case "revoke":
                clearUnread(email);
                openMain(context, "revoke", email);
                break;
            default:
                // PUSH_TYPE_MUILT: several mails were summed up, so the inbox is opened
                clearUnread(email);
                Object item = intent.getSerializableExtra("item");
                boolean revoke = item instanceof PushModel && "revoke".equals(((PushModel) item).pushType);
                openMain(context, revoke ? "revoke" : null, email);
                break;
        }
    }

    private static void moveToFolder(final CMAccount account, final CMThread thread, final CMMessage message, final String folderId) {
        if (account == null) {
            return;
        }
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                EmailFolderModel folder = account.getFolderById(folderId);
                if (folder == null) {
                    return;
                }
                if (thread != null) {
                    ThreadListCenter.obtainThreadListCenter(account.mailbox, thread.folderTag).moveThreadsTo(single(thread), folder.folderTag);
                } else if (message != null) {
                    List<CMMessage> list = new ArrayList<>(1);
                    list.add(message);
                    MessageOperations.moveTo(account, list, folder.folderTag, folder);
                }
            }
        });
    }

    private static List<CMThread> single(CMThread thread) {
        List<CMThread> list = new ArrayList<>(1);
        list.add(thread);
        return list;
    }

    /**
     * The fields SnoozeShowActivity shows for a thread, taken from the thread itself.
     */
    private static PushModel buildPushModel(String email, CMThread thread) {
        PushModel model = new PushModel();
        model.pushType = "goto_message_list";
        model.email = email;
        model.threadId = thread.id;
        model.folder = thread.folderTag;
        model.msgId = thread.lastMessageId;
        model.subject = thread.subject;
        model.snippet = thread.snippet;
        model.snoozeTime = System.currentTimeMillis();
        if (thread.from != null) {
            model.fromAddress = thread.from.email;
            model.name = thread.from.name;
            model.icon = thread.from.picThumbnail;
        }
        return model;
    }

    /**
     * A revoke launch restarts MainActivity so it handles the revoke in onCreate.
     */
    private static void openMain(Context context, String type, String email) {
        Intent in = new Intent(context, MainActivity.class);
        in.putExtra("email", email);
        if (type != null) {
            in.putExtra("type", type);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(context, in);
    }

    private static void startActivity(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void clearUnread(String email) {
        AppContext.getInstance().accountSetting.clearAccountUnreadNotification(email);
    }

    /**
     * The notification of an account has the account's index in the account list as its id.
     */
    private static void cancelNotification(Context context, String email) {
        clearUnread(email);
        List<CMAccount> accounts = AccountCenter.getInstance().getAccountList();
        int id = -1;
        for (int i = 0; i < accounts.size(); i++) {
            if (email.equals(accounts.get(i).mailbox)) {
                id = i;
                break;
            }
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
