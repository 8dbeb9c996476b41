/*
 * Static helpers that pass entities to the application-wide database manager held by AppContext
 * and swallow any DbException by printing its stack trace, so callers get no signal when a write
 * or delete fails.
 */
package com.belrador.letterchat.data;

import com.common.lib.database.exception.DbException;
import com.belrador.letterchat.application.AppContext;

public class BaseDao {
    public static void save(Object contacts) {
        try {
            AppContext.getInstance().dbManager.save(contacts);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void saveOrUpdate(Object contacts) {
        try {
            AppContext.getInstance().dbManager.saveOrUpdate(contacts);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void delete(Object contacts) {
        try {
            AppContext.getInstance().dbManager.delete(contacts);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the manager a Class object rather than an instance, using the delete overload that
     * takes a type.
     */
    public static void deleteAll(Class<?> clz) {
        try {
            AppContext.getInstance().dbManager.delete(clz);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
