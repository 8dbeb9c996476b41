package com.belrador.letterchat.data.store;

import android.database.Cursor;

import com.common.lib.database.Selector;
import com.common.lib.database.exception.DbException;
import com.common.lib.database.sqlite.SqlInfo;
import com.common.lib.database.sqlite.WhereBuilder;
import com.common.lib.database.table.TableEntity;
import com.common.lib.database.util.IOUtil;
import com.common.lib.database.util.KeyValue;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.CMThreadCursor;
import com.belrador.letterchat.ui.activities.thread.loader.AllLoaderCursorManager.AllLoaderCursor;
import com.belrador.letterchat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data access for the threads table and the per-thread message cursors in thread_cursor. As in
 * MessageDao, a DbException is printed and not rethrown: list queries return an empty list,
 * single lookups return null.
 */
public class ThreadDao {

    public static void insertOrUpdateThreads(List<CMThread> threads) {
        try {
            AppContext.getInstance().dbManager.saveOrUpdate(threads);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void insertOrUpdateThread(CMThread thread) {
        try {
            AppContext.getInstance().dbManager.saveOrUpdate(thread);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row keyed by the thread's account, folder tag and id.
     */
    public static void deleteThread(CMThread thread) {
        try {
            AppContext.getInstance().dbManager.delete(thread);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void deleteThreads(List<CMThread> threads) {
        try {
            AppContext.getInstance().dbManager.delete(threads);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void deleteThreadById(String account, String folderTag, String threadId) {
        try {
            AppContext.getInstance().dbManager.delete(CMThread.class,
                    WhereBuilder.b("accid", "=", account).and("folder_tag", "=", folderTag).and("id", "=", threadId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * One page of the folder's thread list: rows with sendts strictly below ts, newest first, at
     * most count of them.
     */
    public static List<CMThread> queryThreadBefore(String account, long ts, String folderTag, int count) {
        List<CMThread> ret;
        try {
            Selector<CMThread> selector = AppContext.getInstance().dbManager.selector(CMThread.class);
            WhereBuilder whereBuilder = WhereBuilder.b("accid", "=", account);
            whereBuilder.and("folder_tag", "=", folderTag);
            whereBuilder.and("sendts", "<", ts);
            selector.where(whereBuilder);
            selector.orderBy("sendts", true);
            selector.limit(count);
            ret = selector.findAll();
        } catch (DbException e) {
            e.printStackTrace();
            ret = CommonUtils.<CMThread>emptyList();
        }
        return ret;
    }

    /**
     * One page over several accounts, each in its own folder. Only rows at or after the cursor's
     * tail are taken, since older ones may have gaps until that account has been paged back; all
     * rows are also below ts. Newest first, at most count rows.
     */
    public static List<CMThread> queryThreadBefore(Map<String, AllLoaderCursor> cursors, long ts, int count) {
        if (cursors == null || cursors.isEmpty()) {
            return CommonUtils.emptyList();
        }
        List<CMThread> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            TableEntity<CMThread> table = AppContext.getInstance().dbManager.getTable(CMThread.class);
            StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table.getName()).append("\" WHERE (");
            List<Object> args = new ArrayList<>();
            boolean first = true;
            for (AllLoaderCursor c : cursors.values()) {
                if (!first) {
                    sql.append(" OR ");
                }
                first = false;
                sql.append("(\"accid\" = ? AND \"folder_tag\" = ? AND \"sendts\" >= ?)");
                args.add(c.account);
                args.add(c.folderTag);
                args.add(c.tail);
            }
            sql.append(") AND \"sendts\" < ? ORDER BY \"sendts\" DESC LIMIT ?");
            args.add(ts);
            args.add(count);
            cursor = AppContext.getInstance().dbManager.execQuery(new SqlInfo(sql.toString(), args));
            while (cursor.moveToNext()) {
                ret.add(IDHelper.getEntity(table, cursor));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(cursor);
        }
        return ret;
    }

    public static CMThread queryThreadById(String account, String folderTag, String threadId) {
        CMThread ret = null;
        try {
            Selector<CMThread> selector = AppContext.getInstance().dbManager.selector(CMThread.class);
            selector.where(WhereBuilder.b("accid", "=", account).and("folder_tag", "=", folderTag).and("id", "=", threadId));
            ret = selector.findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Every stored copy of the thread in the account; a null folderTag means any folder.
     */
    public static List<CMThread> queryThreadsById(String account, String folderTag, String threadId) {
        List<CMThread> ret;
        try {
            Selector<CMThread> selector = AppContext.getInstance().dbManager.selector(CMThread.class);
            WhereBuilder whereBuilder = WhereBuilder.b("accid", "=", account);
            if (folderTag != null) {
                whereBuilder.and("folder_tag", "=", folderTag);
            }
            whereBuilder.and("id", "=", threadId);
            selector.where(whereBuilder);
            ret = selector.findAll();
        } catch (DbException e) {
            e.printStackTrace();
            ret = CommonUtils.<CMThread>emptyList();
        }
        return ret;
    }

    /**
     * Sets the snooze time on every stored copy of the thread; 0 clears it.
     */
    public static void setSnooze(String threadId, long time) {
        try {
            AppContext.getInstance().dbManager.update(CMThread.class, WhereBuilder.b("id", "=", threadId), new KeyValue("snooze_ts", time));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void clearLocalCache(String account) {
        try {
            AppContext.getInstance().dbManager.delete(CMThread.class, WhereBuilder.b("accid", "=", account));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void clearLocalCache(String account, String folderTag) {
        try {
            AppContext.getInstance().dbManager.delete(CMThread.class,
                    WhereBuilder.b("accid", "=", account).and("folder_tag", "=", folderTag));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static CMThreadCursor getThreadCursor(String account, String threadId, String folderTag) {
        CMThreadCursor ret = null;
        try {
            Selector<CMThreadCursor> selector = AppContext.getInstance().dbManager.selector(CMThreadCursor.class);
            selector.where(WhereBuilder.b("acc_id", "=", account).and("thread_id", "=", threadId).and("folder_tag", "=", folderTag));
            ret = selector.findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void deleteThreadCursor(String account, String threadId, String folderTag) {
        try {
            AppContext.getInstance().dbManager.delete(CMThreadCursor.class,
                    WhereBuilder.b("acc_id", "=", account).and("thread_id", "=", threadId).and("folder_tag", "=", folderTag));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void clearThreadCursorCache(String account) {
        try {
            AppContext.getInstance().dbManager.delete(CMThreadCursor.class, WhereBuilder.b("acc_id", "=", account));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void clearThreadCursorCache(String account, String folderTag) {
        try {
            AppContext.getInstance().dbManager.delete(CMThreadCursor.class,
                    WhereBuilder.b("acc_id", "=", account).and("folder_tag", "=", folderTag));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
