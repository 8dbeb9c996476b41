/*
 * Static queries and deletes on the stranger_contact table through the shared dbManager.
 * Single-row lookups return null both when nothing matches and when a DbException is printed and
 * swallowed.
 */
package com.belrador.letterchat.data;

import com.common.lib.database.exception.DbException;
import com.common.lib.database.sqlite.WhereBuilder;
import com.belrador.letterchat.application.AppContext;

import java.util.ArrayList;
import java.util.List;

public class StrangerContactDao extends BaseDao {

    /**
     * Returns every stored stranger with no filter, or an empty list on error.
     */
    public static List<StrangerContact> getAll() {
        List<StrangerContact> strangerContactList = new ArrayList<>();
        try {
            List<StrangerContact> list =
                    AppContext.getInstance().dbManager.selector(StrangerContact.class).findAll();
            if (list != null) {
                strangerContactList.addAll(list);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return strangerContactList;
    }

    public static void deleteAll() {
        deleteAll(StrangerContact.class);
    }

    /**
     * Both email and owner must match, and the first matching row is returned.
     */
    public static StrangerContact get(String email, String owner) {
        try {
            return AppContext.getInstance().dbManager.selector(StrangerContact.class).where(WhereBuilder.b("email", "=", email).and("owner", "=", owner)).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes all strangers owned by the account's mailbox.
     */
    public static void delete(CMAccount account) {
        try {
            AppContext.getInstance().dbManager.delete(StrangerContact.class,
                    WhereBuilder.b("owner", "=", account.mailbox));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Because of the unique index on id, at most one row can match here.
     */
    public static StrangerContact getContact(String id) {
        try {
            return AppContext.getInstance().dbManager.selector(StrangerContact.class)
                    .where(WhereBuilder.b("id", "=", id)).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The owner is not checked, so when several owners store the same email, whichever row the
     * query finds first is returned.
     */
    public static StrangerContact getContactByEmail(String email) {
        try {
            return AppContext.getInstance().dbManager.selector(StrangerContact.class)
                    .where(WhereBuilder.b("email", "=", email)).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
}
