package com.belrador.letterchat.ui.activities.thread;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.List;

/**
 * Counts the unread messages of all accounts (Archive, Trash, Spam and muted threads left out),
 * for the inbox tab and the launcher badge. Use INSTANCE.
 */
public class UnreadCounter {

    public static final UnreadCounter INSTANCE = new UnreadCounter();

    // -1 until the first count
    private volatile int allUnreadCount = -1;

    private UnreadCounter() {
    }

    /**
     * The last count, counting now if there is none yet.
     */
    public int getAllUnreadCount() {
        if (allUnreadCount < 0) {
            allUnreadCount = count();
        }
        return allUnreadCount;
    }

    /**
     * Counts again on the pool; when the number changed, ACTION_UNREADCNT_CHANGED is sent so the
     * tab and the badge follow.
     */
    public void reCount() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                int old = allUnreadCount;
                allUnreadCount = count();
                if (old != allUnreadCount) {
                    AppContext.getBroadcast().sendBroadcast("ACTION_UNREADCNT_CHANGED", 1048576);
                }
            }
        });
    }

    /**
     * Counts now and shows the result on the launcher badge as the badge settings say: nothing
     * when the badge is off, the count for type 1, and a single 1 for type 2.
     */
    public void checkUnreadCount(Context context) {
        allUnreadCount = count();
        int badge = 0;
        if (AppContext.getInstance().commonSetting.getUnreadSwitch()) {
            if (AppContext.getInstance().commonSetting.getUnreadType() == 2) {
                badge = allUnreadCount > 0 ? 1 : 0;
            } else {
                badge = allUnreadCount;
            }
        }
        setBadge(context, badge);
    }

    /**
     * Drops the count after an account is removed and counts the remaining accounts again.
     */
    public void clear() {
        allUnreadCount = 0;
        reCount();
    }

    private int count() {
        int count = 0;
        List<CMAccount> accounts = AccountCenter.getInstance().getAccountList();
        for (CMAccount account : accounts) {
            count += MessageDao.getUnreadCountOfAccount(account.mailbox, null);
        }
        return count;
    }

    /**
     * Launchers that show badges listen for this broadcast; others ignore it.
     */
    private void setBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        ComponentName component = launch.getComponent();
        if (component == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
