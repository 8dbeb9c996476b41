/*
 * Looks up and deletes message detail rows, by message or by account, through the shared
 * dbManager, and sums their stored size per account.
 */
package com.belrador.letterchat.data.store;

import android.database.Cursor;

import com.baijiahulian.cropper.commonutils.IOUtils;
import com.common.lib.database.Selector;
import com.common.lib.database.exception.DbException;
import com.common.lib.database.sqlite.WhereBuilder;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.BaseDao;
import com.belrador.letterchat.data.CMMessageDetail;

public class MessageDetailDao extends BaseDao{

    /**
     * Matches on the msgid column. Returns null when no row matches or the query throws.
     */
    public static CMMessageDetail getMessageDetailById(String id) {
        CMMessageDetail messageDetail = null;
        try {
            Selector<CMMessageDetail> selector = AppContext.getInstance().dbManager.selector(CMMessageDetail.class);
            selector.where("msgid", "=", id);
            messageDetail = selector.findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return messageDetail;
    }

    /**
     * Returns the total of size over the account's rows, or 0 when the query throws or gives no
     * row. The cursor is closed in the finally block on every path.
     */
    public static long getMessageDetailSizeOfAccount(String accountID) {
        // single quotes are doubled so the value stays inside the SQL string literal
        String sql = "select sum(size) from message_detail where accid='" + String.valueOf(accountID).replace("'", "''") + "'";
        Cursor cursor = null;
        try {
            cursor = AppContext.getInstance().dbManager.execQuery(sql);
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return 0;
    }

    /**
     * Removes every detail row whose accid equals the given id; a failure is only printed.
     */
    public static void deleteMessageDetailOfAccount(String accounId) {
        try {
            AppContext.getInstance().dbManager.delete(CMMessageDetail.class, WhereBuilder.b("accid", "=", accounId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
