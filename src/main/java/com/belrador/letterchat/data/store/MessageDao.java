/*
 * Reads and writes the messages table through the shared dbManager held by AppContext. Most
 * queries use the library's Selector and WhereBuilder, while counts and sender lists build SQL
 * strings by hand and pass them to execQuery. Most lookups key a message by account (accid),
 * folder tag and thread id. Flag, read and snooze updates target rows by msgId alone, so one
 * update reaches every stored row with that msgId. Each DbException is caught, printed and turned
 * into an empty list, zero or null. Hand-built queries pass each value through escapeSql, and
 * several list queries pass their result through distinctMessages to drop repeated msgIds.
 */
package com.belrador.letterchat.data.store;

import android.database.Cursor;
import android.text.TextUtils;

import com.common.lib.database.Selector;
import com.common.lib.database.exception.DbException;
import com.common.lib.database.sqlite.SqlInfo;
import com.common.lib.database.sqlite.WhereBuilder;
import com.common.lib.database.table.TableEntity;
import com.common.lib.database.util.IOUtil;
import com.common.lib.database.util.KeyValue;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Has no fields; all state lives in the database reached through
 * AppContext.getInstance().dbManager, and every method is static.
 */
public class MessageDao {

    /**
     * Lets the library's saveOrUpdate decide, per entity, between inserting a new row and
     * overwriting the stored one. A DbException partway through the list is only printed, not
     * thrown.
     */
    public static void insertOrUpdateMessages(List<CMMessage> messages){
        try {
            AppContext.getInstance().dbManager.saveOrUpdate(messages);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-message form of insertOrUpdateMessages, with the same print-only error handling.
     */
    public static void insertOrUpdateMessage(CMMessage message){
        try {
            AppContext.getInstance().dbManager.saveOrUpdate(message);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages back through one thread: only rows of this account and folder sent strictly before ts,
     * sorted on sendTs and capped at perCount. The comparison is strict, so with ts = 1000 a row
     * at 1000 is left out and a row at 999 qualifies.
     */
    public static List<CMMessage> getMessagesBefore(String account, String threadId, String folderTag, long ts, int perCount){
        List<CMMessage> ret;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            WhereBuilder whereBuilder = WhereBuilder.b("threadId", "=", threadId);
            whereBuilder.and("accid", "=", account);
            whereBuilder.and("folder", "=", folderTag);
            whereBuilder.and("sendTs", "<", ts);
            selector.where(whereBuilder);
            selector.orderBy("sendTs", true);
            selector.limit(perCount);
            ret = selector.findAll();

        } catch (DbException e) {
            e.printStackTrace();
            ret = CommonUtils.<CMMessage>emptyList();
        }

        return ret;
    }

    /**
     * Returns every row of one thread within one account and folder, with no limit, sorted on
     * sendTs with the same flag as getMessagesBefore.
     */
    public static List<CMMessage> getMessageListOfThread(String account, String threadId, String folderTag){
        List<CMMessage> ret;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            WhereBuilder whereBuilder = WhereBuilder.b("threadId", "=", threadId);
            whereBuilder.and("accid", "=", account);
            whereBuilder.and("folder", "=", folderTag);
            selector.where(whereBuilder);
            selector.orderBy("sendTs", true);
            ret = selector.findAll();

        } catch (DbException e) {
            e.printStackTrace();
            ret = CommonUtils.<CMMessage>emptyList();
        }

        return ret;
    }

    /**
     * Takes the first row in the same sendTs order used by getMessageListOfThread. Stays null when
     * the thread has no rows or the query throws.
     */
    public static CMMessage getLastMessageOfThread(String account, String thread, String folderTag){
        CMMessage ret = null;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            WhereBuilder whereBuilder = WhereBuilder.b("threadId", "=", thread);
            whereBuilder.and("accid", "=", account);
            whereBuilder.and("folder", "=", folderTag);
            selector.where(whereBuilder);
            selector.orderBy("sendTs", true);
            ret = selector.findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Callback for getAssignedCMMessageByMsgID; it is invoked on a ThreadPool.service thread, not
     * on the caller's thread.
     */
    public interface onGetAssignedMessageListener{
        public void getAssignedMessage(CMMessage cmMessage);
    }

    /**
     * Looks up one message asynchronously and reports through the listener. The return after a
     * successful lookup keeps the listener from being called a second time with null. The listener
     * gets whatever findFirst returns, or null when the query throws DbException.
     */
    public static void getAssignedCMMessageByMsgID(final String account, final String threadId, final String folderTag, final String msgid, final onGetAssignedMessageListener listener) {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
                    WhereBuilder whereBuilder = WhereBuilder.b("threadId", "=", threadId);
                    whereBuilder.and("accid", "=", account);
                    whereBuilder.and("folder", "=", folderTag);
                    whereBuilder.and("msgid", "=", msgid);
                    selector.where(whereBuilder);
                    listener.getAssignedMessage(selector.findFirst());
                    return;
                }catch (DbException dbe){
                    dbe.printStackTrace();
                }
                listener.getAssignedMessage(null);
            }
        });
    }

    /**
     * Deletes the given entities through the library's entity delete; errors are only printed.
     */
    public static void removeMessages(List<CMMessage> messages){
        try {
            AppContext.getInstance().dbManager.delete(messages);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-entity form of removeMessages(List), with the same print-only error handling.
     */
    public static void removeMessage(CMMessage message){
        try {
            AppContext.getInstance().dbManager.delete(message);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row matching thread, folder and account in one statement, without loading the
     * rows first.
     */
    public static void removeMessages(String account, String threadId, String folderTag){
        try {
            AppContext.getInstance().dbManager.delete(CMMessage.class,
                    WhereBuilder.b("threadId", "=", threadId).and("folder", "=", folderTag).and("accid", "=", account));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row whose msgId equals tid, across all accounts and folders. A null tid is
     * skipped rather than sent to the query.
     */
    public static void removeMessageByTid(String tid){
        try {
            if (tid != null){
                AppContext.getInstance().dbManager.delete(CMMessage.class, WhereBuilder.b("msgId", "=", tid));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears one thread in two steps: its cursor record through ThreadDao first, then its message
     * rows.
     */
    public static void clearLocalCache(String account, String threadId, String folderTag){
        ThreadDao.deleteThreadCursor(account, threadId, folderTag);
        removeMessages(account, threadId, folderTag);
    }
    
    /**
     * Deletes all messages of one account in one folder; rows in the account's other folders
     * remain.
     */
    public static void clearLocalCache(String account, String folderTag){
        try {
            AppContext.getInstance().dbManager.delete(CMMessage.class,  WhereBuilder.b("folder", "=", folderTag).and("accid", "=", account));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every message row of the account, whatever its folder or thread.
     */
    public static void clearLocalCache(String account){
        try {
            AppContext.getInstance().dbManager.delete(CMMessage.class,  WhereBuilder.b("accid", "=", account));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the thread's rows only to collect their msgIds, then issues one update per row keyed
     * by msgId alone. The update's where clause has no account or folder, so rows with the same
     * msgId in other folders or accounts change too. A thread of 20 rows costs 1 select plus 20
     * updates, and a DbException stops the loop at the failing row.
     */
    public static void updateFlag(String account, String threadId, String folderTag, boolean flag){
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            selector.where("threadId", "=", threadId);
            selector.and("accid", "=", account);
            selector.and("folder", "=", folderTag);
            List<CMMessage> ret = selector.findAll();
            if (ret != null){
                for (CMMessage message : ret){
                    AppContext.getInstance().dbManager.update(CMMessage.class, WhereBuilder.b("msgId", "=", message.msgId), new KeyValue("flaged", flag));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only whether snoozing is on: any end above zero sets snoozed true, while zero or a
     * negative end sets it false. The end time itself is not stored, and rows are matched by msgId
     * only.
     */
    public static void setSnooze(String msgid, String folderTag, long end){
        try {
            AppContext.getInstance().dbManager.update(CMMessage.class, WhereBuilder.b("msgId", "=", msgid), new KeyValue("snoozed", end > 0));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * List form of updateFlag: one msgId-keyed update per given row. A null list does nothing, and
     * an empty one issues no updates.
     */
    public static void updateFlag(List<CMMessage> rows, boolean flag){
        if (rows != null){
            try {
                for (CMMessage message : rows){
                    AppContext.getInstance().dbManager.update(CMMessage.class, WhereBuilder.b("msgId", "=", message.msgId), new KeyValue("flaged", flag));
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets readst for each given row's msgId, one update per row. Null handling and the reach
     * across folders are the same as in updateFlag(List, boolean).
     */
    public static void updateReadStatus(List<CMMessage> rows, boolean rst){
        if (rows != null){
            try {
                for (CMMessage message : rows){
                    AppContext.getInstance().dbManager.update(CMMessage.class, WhereBuilder.b("msgId", "=", message.msgId), new KeyValue("readst", rst));
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Thread-wide read-state change: selects the thread's rows, then updates readst by each msgId,
     * as the thread form of updateFlag does.
     */
    public static void updateReadStatus(String account, String threadId, String folderTag, boolean rst){
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            selector.where("threadId", "=", threadId);
            selector.and("accid", "=", account);
            selector.and("folder", "=", folderTag);
            List<CMMessage> ret = selector.findAll();
            if (ret != null){
                for (CMMessage message : ret){
                    AppContext.getInstance().dbManager.update(CMMessage.class, WhereBuilder.b("msgId", "=", message.msgId), new KeyValue("readst", rst));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-files a thread's rows under toThreadId, with the folder set to the literal "All:", then
     * saves them back. The save goes through insertOrUpdateMessages, so a failure there is printed
     * and does not reach the catch below.
     */
    public static void moveToCategory(String account, String fromThreadId, String folderTag, String toThreadId){
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            selector.where("threadId", "=", fromThreadId);
            selector.and("accid", "=", account);
            selector.and("folder", "=", folderTag);
            List<CMMessage> ret = selector.findAll();
            if (ret != null){
                for (CMMessage message : ret){
                    message.threadId = toThreadId;
                    message.folder = "All:";
                }
                insertOrUpdateMessages(ret);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The delete runs before the thread ids change, so it matches the rows as they are stored. The
     * save then writes the same objects back with threadId restored from originalThreadId. A
     * DbException in the delete is only printed, and the save still runs.
     */
    public static void removeMessagesFromCategory(List<CMMessage> ret){
        removeMessages(ret);
        for (CMMessage message : ret){
            message.threadId = message.originalThreadId;
        }
        insertOrUpdateMessages(ret);
    }

    /**
     * Returns the thread's rows whose readst matches; the boolean is sent as 1 or 0, with 0
     * meaning unread as in the other queries. No ordering is applied, so row order is whatever the
     * database returns.
     */
    public static List<CMMessage> getMessagesOfThreadByReadSt(String accountId, String threadId, String folder, boolean readst){
        List<CMMessage> ret;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            WhereBuilder whereBuilder = WhereBuilder.b("accid", "=", accountId);
            whereBuilder.and("threadId", "=", threadId);
            whereBuilder.and("folder", "=", folder);
            whereBuilder.and("readst", "=", readst ? 1 : 0);
            selector.where(whereBuilder);
            ret = selector.findAll();

        } catch (DbException e) {
            e.printStackTrace();
            ret = CommonUtils.<CMMessage>emptyList();
        }
        return ret;
    }

    /**
     * Same shape as getMessagesOfThreadByReadSt, but filtered on flaged, again sending true as 1
     * and false as 0.
     */
    public static List<CMMessage> getMessagesOfThreadByFlag(String accountId, String threadId, String folderTag, boolean flag){
        List<CMMessage> ret;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            WhereBuilder whereBuilder = WhereBuilder.b("accid", "=", accountId);
            whereBuilder.and("threadId", "=", threadId);
            whereBuilder.and("folder", "=", folderTag);
            whereBuilder.and("flaged", "=", flag ? 1 : 0);
            selector.where(whereBuilder);
            ret = selector.findAll();
        } catch (DbException e) {
            e.printStackTrace();
            ret = CommonUtils.<CMMessage>emptyList();
        }
        return ret;
    }

    /**
     * Returns flagged rows of an account, narrowed to one folder only when folderTag is non-empty.
     * With an empty or null tag every folder is searched, and distinctMessages then keeps one row
     * per msgId, so a message stored in two folders appears once.
     */
    public static List<CMMessage> getAllFlaggedMessageOfAccount(String accountId, String folderTag){
        List<CMMessage> ret;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            WhereBuilder whereBuilder = WhereBuilder.b("accid", "=", accountId);
            if(!TextUtils.isEmpty(folderTag)) {
                whereBuilder.and("folder", "=", folderTag);
            }
            whereBuilder.and("flaged", "=", 1);
            selector.where(whereBuilder);
            selector.orderBy("sendTs", true);
            ret = distinctMessages(selector.findAll());

        } catch (DbException e) {
            e.printStackTrace();
            ret = CommonUtils.<CMMessage>emptyList();
        }
        return ret;

    }

    /**
     * With a folder tag, only that folder is searched. Without one, the account is looked up and
     * its Archive, Trash and Spam folders are excluded where they exist, and an unknown account
     * returns an empty list at once. If accountId is empty as well, no per-account exclusions are
     * added, though the accid condition still applies with that empty value.
     */
    public static List<CMMessage> getAllUnreadMessageOfAccount(String accountId, String folderTag){
        List<CMMessage> ret;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            WhereBuilder whereBuilder = WhereBuilder.b("accid", "=", accountId);
            if (!TextUtils.isEmpty(folderTag)){
                whereBuilder.and("folder", "=", folderTag);
            }else if(!TextUtils.isEmpty(accountId)){
                CMAccount accountData = AccountCenter.getInstance().getAccountByMailbox(accountId);
                if(accountData == null){
                    return CommonUtils.<CMMessage>emptyList();
                }
                if(accountData.getFolderById("Archive") != null) {
                    whereBuilder.and("folder", "!=", accountData.getFolderById("Archive").folderTag);
                }
                if(accountData.getFolderById("Trash") != null) {
                    whereBuilder.and("folder", "!=", accountData.getFolderById("Trash").folderTag);
                }
                if(accountData.getFolderById("Spam") != null) {
                    whereBuilder.and("folder", "!=", accountData.getFolderById("Spam").folderTag);
                }
            }
            whereBuilder.and("readst", "=", 0);
            // LIKE with a trailing % matches a prefix, so folders such as MARK:x and CATEGORY:y
            // are dropped. A folder that contains MARK: only later in its name is kept.
            whereBuilder.and("folder", "not like", "MARK:%");
            whereBuilder.and("folder", "not like", "CATEGORY:%");
            selector.where(whereBuilder);
            selector.orderBy("sendTs", true);
            ret = distinctMessages(selector.findAll());
        } catch (DbException e) {
            e.printStackTrace();
            ret = CommonUtils.<CMMessage>emptyList();
        }
        return ret;

    }

    /**
     * Removes in place every row whose msgId already appeared earlier in the list, so the first
     * row in query order wins; for example, msgIds [a, b, a, c] become [a, b, c]. A null list is
     * returned as null, and the list's iterator must support remove. HashSet accepts null, so rows
     * with a null msgId share one key and only the first of them survives.
     */
    private static List<CMMessage> distinctMessages(List<CMMessage> ret) {
        if (ret != null){
            Set<String> msgids = new HashSet<String>();
            Iterator<CMMessage> ite = ret.iterator();
            while (ite.hasNext()){
                CMMessage message = ite.next();
                if (msgids.contains(message.msgId)){
                    ite.remove();
                }else{
                    msgids.add(message.msgId);
                }
            }
        }
        return ret;
    }

    /**
     * Selects rows with snoozed = 1 for the account. The optional folder filter and msgId
     * de-duplication work as in getAllFlaggedMessageOfAccount.
     */
    public static List<CMMessage> getAllSnoozedMessageOfAccount(String accountId, String folderTag){
        List<CMMessage> ret;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            WhereBuilder whereBuilder = WhereBuilder.b("accid", "=", accountId);
            if(!TextUtils.isEmpty(folderTag)) {
                whereBuilder.and("folder", "=", folderTag);
            }
            whereBuilder.and("snoozed", "=", 1);
            selector.where(whereBuilder);
            selector.orderBy("sendTs", true);
            ret = distinctMessages(selector.findAll());

        } catch (DbException e) {
            e.printStackTrace();
            ret = CommonUtils.<CMMessage>emptyList();
        }

        return ret;

    }

    /**
     * Package-private. Matches rows whose threadId is the category itself and whose cateIds text
     * contains the category. The '%category%' pattern is a substring match, so category "A" also
     * matches a cateIds value of "BA,C", and a _ or % inside category acts as a LIKE wildcard.
     * Account and folder filters apply only when they are given.
     */
    static List<CMMessage> getMessageListOfCategory(String accountId, String folderTag, String category) {
        List<CMMessage> ret;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            WhereBuilder whereBuilder = WhereBuilder.b("threadId", "=", category);
            if (!TextUtils.isEmpty(accountId)){
                whereBuilder.and("accid", "=", accountId);
            }
            if(!TextUtils.isEmpty(folderTag)) {
                whereBuilder.and("folder", "=", folderTag);
            }
            whereBuilder.and("cateIds", "like", "%" + category + "%");
            selector.where(whereBuilder);
            selector.orderBy("sendTs", true);
            ret = distinctMessages(selector.findAll());
        } catch (DbException e) {
            e.printStackTrace();
            ret = CommonUtils.<CMMessage>emptyList();
        }
        return ret;
    }

    /**
     * Like getLastMessageOfThread, but the category serves as threadId, account and folder are
     * optional, and there is no cateIds check.
     */
    public static CMMessage getLastMessageOfCategory(String accountId, String folderTag, String category) {
        CMMessage ret = null;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            WhereBuilder whereBuilder = WhereBuilder.b("threadId", "=", category);
            if (!TextUtils.isEmpty(accountId)){
                whereBuilder.and("accid", "=", accountId);
            }
            if(!TextUtils.isEmpty(folderTag)) {
                whereBuilder.and("folder", "=", folderTag);
            }
            selector.where(whereBuilder);
            selector.orderBy("sendTs", true);
            ret = selector.findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads only fromId for the cnt most recent rows of the category, newest first, and resolves
     * each through ContactCenter as a stranger contact. Rows are not grouped by fromId, so one
     * sender can appear several times. A negative cnt is appended as is, and SQLite treats a
     * negative LIMIT as no limit.
     */
    public static List<CMContact> getSenderListOfCategory(String accountId, String folderTag, String category, int cnt) {

        String queryStr = "select fromId from messages where threadId = '"+escapeSql(category)+"'";
        if (!TextUtils.isEmpty(accountId)){
            queryStr += " and accid='"+escapeSql(accountId)+"'";
        }
        if(!TextUtils.isEmpty(folderTag)) {
            queryStr += " and folder='"+escapeSql(folderTag)+"'";
        }
        queryStr += " order by sendTs DESC limit "+cnt;
        List<CMContact> ret;
        try {
            // A null cursor skips the loop and falls through to the empty list at the end, the
            // same result as a failure.
            Cursor cursor = AppContext.getInstance().dbManager.execQuery(queryStr);
            if (cursor != null){
                try {
                    ret = new ArrayList<CMContact>();
                    while (cursor.moveToNext()) {
                        // split(":")[1] keeps the piece between the first and second colon, e.g.
                        // "p:q:r" gives "q". A fromId without a colon, or a null one, throws here.
                        CMContact contact = ContactCenter.getInstance().getStrangerContact(cursor.getString(0).split(":")[1]);
                        ret.add(contact);
                    }
                } catch (Throwable e) {
                    // Every failure while reading, including the runtime errors from the split, is
                    // wrapped so the single catch below handles it. The whole result then becomes
                    // the empty list, and finally still closes the cursor.
                    throw new DbException(e);
                } finally {
                    IOUtil.closeQuietly(cursor);
                }
                return ret;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return CommonUtils.<CMContact>emptyList();
    }

    public static int getMessageCountOfCategory(String accountId, String folderTag, String category) {
        // Counts distinct msgIds rather than rows, so a message stored twice in the category
        // counts once.
        String queryStr = "select count(DISTINCT msgId) as count from messages where threadId = '"+escapeSql(category)+"'";
        if (!TextUtils.isEmpty(accountId)){
            queryStr += " and accid='"+escapeSql(accountId)+"'";
        }
        if(!TextUtils.isEmpty(folderTag)) {
            queryStr += " and folder='"+escapeSql(folderTag)+"'";
        }
        int count = 0;
        try {
            Cursor cursor = AppContext.getInstance().dbManager.execQuery(queryStr);
            if (cursor != null) {
                try {
                    // An empty cursor leaves count at 0, and any read error also ends in 0 through
                    // the catch.
                    if(cursor.moveToNext()){
                        count = cursor.getInt(0);
                    }
                } catch (Throwable e) {
                    throw new DbException(e);
                } finally {
                    IOUtil.closeQuietly(cursor);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same distinct-msgId counting as getMessageCountOfCategory, restricted to unread rows. The
     * threadId clause is appended last, which does not change the result because all clauses are
     * joined with and.
     */
    public static int getUnreadCountOfCategory(String accountId, String folderTag, String category) {
        String queryStr = "select count(DISTINCT msgId) as count from messages where readst='0'";
        if (!TextUtils.isEmpty(accountId)){
            queryStr += " and accid='"+escapeSql(accountId)+"'";
        }
        if(!TextUtils.isEmpty(folderTag)) {
            queryStr += " and folder='"+escapeSql(folderTag)+"'";
        }

        queryStr += " and threadId = '"+escapeSql(category)+"'";

        int count = 0;
        try {
            Cursor cursor = AppContext.getInstance().dbManager.execQuery(queryStr);
            if (cursor != null) {
                try {
                    if(cursor.moveToNext()){
                        count = cursor.getInt(0);
                    }
                } catch (Throwable e) {
                    throw new DbException(e);
                } finally {
                    IOUtil.closeQuietly(cursor);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts distinct unread msgIds marked is_important. With no folder tag, it applies the same
     * Archive, Trash and Spam exclusions as getAllUnreadMessageOfAccount and returns 0 for an
     * unknown account. Unlike getUnreadCountOfAccount, it does not exclude MARK: or CATEGORY:
     * folders or muted threads.
     */
    public static int getImportantOfAccount(String accountId, String folderTag) {
        String queryStr = "select count(DISTINCT msgId) as count from messages where readst='0' and is_important='1'";
        if (!TextUtils.isEmpty(accountId)){
            queryStr += " and accid='"+escapeSql(accountId)+"'";
        }
        if(!TextUtils.isEmpty(folderTag)) {
            queryStr += " and folder='"+escapeSql(folderTag)+"'";
        }else if(!TextUtils.isEmpty(accountId)){
            CMAccount accountData = AccountCenter.getInstance().getAccountByMailbox(accountId);
            if(accountData == null){
                return 0;
            }
            if(accountData.getFolderById("Archive") != null) {
                queryStr += " and folder!='" + escapeSql(accountData.getFolderById("Archive").folderTag) + "'";
            }
            if(accountData.getFolderById("Trash") != null) {
                queryStr += " and folder!='" + escapeSql(accountData.getFolderById("Trash").folderTag) + "'";
            }
            if(accountData.getFolderById("Spam") != null) {
                queryStr += " and folder!='" + escapeSql(accountData.getFolderById("Spam").folderTag) + "'";
            }

        }

        int count = 0;
        try {
            Cursor cursor = AppContext.getInstance().dbManager.execQuery(queryStr);
            if (cursor != null) {
                try {
                    if(cursor.moveToNext()){
                        count = cursor.getInt(0);
                    }
                } catch (Throwable e) {
                    throw new DbException(e);
                } finally {
                    IOUtil.closeQuietly(cursor);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts distinct unread msgIds of the account. When no folder tag is given, Archive, Trash
     * and Spam are excluded. MARK: and CATEGORY: folders and every thread on the mute list are
     * always excluded.
     */
    public static int getUnreadCountOfAccount(String accountId, String folderTag) {
        StringBuilder queryStr = new StringBuilder();
        queryStr.append("select count(DISTINCT msgId) as count from messages where readst='0'");
        if (!TextUtils.isEmpty(accountId)){
            queryStr.append(" and accid='").append(escapeSql(accountId)).append("'");
        }
        if(!TextUtils.isEmpty(folderTag)) {
            queryStr.append(" and folder='").append(escapeSql(folderTag)).append("'");
        }else if(!TextUtils.isEmpty(accountId)){
            CMAccount accountData = AccountCenter.getInstance().getAccountByMailbox(accountId);
            if(accountData == null){
                return 0;
            }
            if(accountData.getFolderById("Archive") != null) {
                queryStr.append(" and folder!='").append(escapeSql(accountData.getFolderById("Archive").folderTag)).append("'");
            }
            if(accountData.getFolderById("Trash") != null) {
                queryStr.append(" and folder!='").append(escapeSql(accountData.getFolderById("Trash").folderTag)).append("'");
            }
            if(accountData.getFolderById("Spam") != null) {
                queryStr.append(" and folder!='").append(escapeSql(accountData.getFolderById("Spam").folderTag)).append("'");
            }

        }
        // These prefix exclusions apply even when a folderTag was given. Passing a tag such as
        // MARK:x therefore yields 0, because folder='MARK:x' and folder not like 'MARK:%' cannot
        // both hold.
        queryStr.append(" and folder not like '").append("MARK:").append("%'");
        queryStr.append(" and folder not like '").append("CATEGORY:").append("%'");

        // The mute list is read from threadSetting on every call, and each muted id adds one
        // threadId!= clause. Three muted threads add three conditions, and an empty list adds
        // none.
        List<String> mutedSet = AppContext.getInstance().threadSetting.getMuteList();
        for (String muteid : mutedSet){
            queryStr.append(" and threadId!='").append(escapeSql(muteid)).append("'");
        }

        int count = 0;
        try {
            Cursor cursor = AppContext.getInstance().dbManager.execQuery(queryStr.toString());
            if (cursor != null){
                try {
                    if(cursor.moveToNext()){
                        count = cursor.getInt(0);
                    }
                } catch (Throwable e) {
                    throw new DbException(e);
                } finally {
                    IOUtil.closeQuietly(cursor);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts unread rows whose threadId starts with CATEGORY:, across every account and folder. It
     * counts rows, not distinct msgIds, so one message stored under two category threads counts
     * twice.
     */
    public static int getUnreadCountOfAssistant() {
        int ret = 0;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            WhereBuilder whereBuilder = WhereBuilder.b("threadId", "like", "CATEGORY:%");
            whereBuilder.and("readst", "=", 0);
            selector.where(whereBuilder);
            ret = (int) selector.count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Counts rows, not distinct msgIds, of unread messages in one thread of one account and
     * folder.
     */
    public static int getUnreadCount(String account, String threadId, String folderTag){
        int ret = 0;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            WhereBuilder whereBuilder = WhereBuilder.b("threadId", "=", threadId);
            whereBuilder.and("accid", "=", account);
            whereBuilder.and("folder", "=", folderTag);
            whereBuilder.and("readst", "=", 0);
            selector.where(whereBuilder);
            ret = (int) selector.count();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Row count of flagged messages in one thread; its clauses are ordered differently from
     * getUnreadCount, which does not change the result.
     */
    public static int getFlaggedCount(String account, String threadId, String folderTag){
        int ret = 0;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            WhereBuilder whereBuilder = WhereBuilder.b("threadId", "=", threadId);
            whereBuilder.and("folder", "=", folderTag);
            whereBuilder.and("accid", "=", account);
            whereBuilder.and("flaged", "=", 1);
            selector.where(whereBuilder);
            ret = (int) selector.count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Finds messages that involve a contact. A row qualifies if its fromId contains the contact's
     * email, or if it was sent from contact.owner and its to, cc or bcc list contains that email.
     * The first query returns distinct msgIds only, and each is then loaded with its own
     * findFirst, so N matches cost N+1 queries and yield one row per msgId.
     */
    public static List<CMMessage> searchRecentEmails(CMContact contact) {
        List<CMMessage> ret;
        String email = escapeSql(contact.email);
        try {
            TableEntity<CMMessage> entity = AppContext.getInstance().dbManager.getTable(CMMessage.class);
            String queryStr = "select distinct msgId from "+entity.getName()+" where fromId like ? or "+"((fromId='"+escapeSql(contact.owner)+"') and ((ccIds like ?) or (bccIds like ?) or (toIds like ?)))";
            // The placeholders are not bound: replace turns every ? into the same literal at once.
            // For an email x, each becomes '%x%', with the email escaped beforehand.
            queryStr = queryStr.replace("?", "'%"+email+"%'");
            SqlInfo
            sqlInfo = new SqlInfo(queryStr);
            Cursor cursor = AppContext.getInstance().dbManager.execQuery(sqlInfo);
            if (cursor != null){
                try {
                    ret = new ArrayList<CMMessage>();
                    while (cursor.moveToNext()) {
                        Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class).where("msgId", "=", cursor.getString(0));
                        // With no order given, findFirst takes whichever stored copy of that msgId
                        // the database returns first.
                        ret.add(selector.findFirst());
                    }
                } catch (Throwable e) {
                    throw new DbException(e);
                } finally {
                    IOUtil.closeQuietly(cursor);
                }
            }else{
                ret = CommonUtils.<CMMessage>emptyList();
            }
        } catch (DbException e) {
            e.printStackTrace();
            ret = CommonUtils.<CMMessage>emptyList();
        }

        return ret;
    }

    /**
     * Returns every stored copy of a message in one account, across all folders and threads.
     */
    public static List<CMMessage> getMessagesByMessageId(String accid, String messageId) {
        List<CMMessage> ret;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            selector.where("accid", "=", accid);
            selector.and("msgId", "=", messageId);
            ret = selector.findAll();
        } catch (DbException e) {
            e.printStackTrace();
            ret = CommonUtils.<CMMessage>emptyList();
        }
        return ret;
    }

    /**
     * Returns the copy of a message in one specific folder. Stays null if there is no such row or
     * the query throws.
     */
    public static CMMessage getMessageByMessageId(String accid, String folder, String messageId) {
        CMMessage ret = null;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            selector.where("accid", "=", accid);
            selector.and("msgId", "=", messageId);
            selector.and("folder", "=", folder);
            ret = selector.findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Counts rows of one thread in one account and folder. Unlike the int counts above, it returns
     * the library's long count without a cast.
     */
    public static long getMessageCountOfThread(String accid, String folder, String threadId) {
        long count = 0;
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            selector.where("accid", "=", accid);
            selector.and("threadId", "=", threadId);
            selector.and("folder", "=", folder);
            count = selector.count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    // doubles single quotes so a value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // A null value stays null. Concatenated into the query strings above, it becomes the text
        // null inside the quotes, e.g. accid='null'.
        return value == null ? null : value.replace("'", "''");
    }
}
