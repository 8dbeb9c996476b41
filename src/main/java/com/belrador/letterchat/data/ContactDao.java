/*
 * Static queries and deletes on the stored CMContact table. They go through the app-wide
 * dbManager, and each one prints a DbException and carries on instead of throwing it. The read
 * methods return a new list, which is empty when the query fails or finds nothing.
 */
package com.belrador.letterchat.data;

import com.common.lib.database.Selector;
import com.common.lib.database.exception.DbException;
import com.common.lib.database.sqlite.WhereBuilder;
import com.belrador.letterchat.application.AppContext;

import java.util.ArrayList;
import java.util.List;

public class ContactDao extends BaseDao {

    public static List<CMContact> getAll() {
        List<CMContact> cmContactList = new ArrayList<>();
        try {
            // Only rows whose is_available flag is true are returned.
            Selector<CMContact> selector = AppContext.getInstance().dbManager.selector(CMContact.class);
            selector.where("is_available", "=", true);
            List<CMContact> list = selector.findAll();
            if (list != null) {
                cmContactList.addAll(list);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return cmContactList;
    }


    /**
     * Keeps available contacts whose owner matches the mailbox of any listed account. A null list
     * throws NullPointerException, which is not caught here.
     */
    public static List<CMContact> getAll(List<CMAccount> accountBlockList) {
        List<CMContact> cmContactList = new ArrayList<>();
        try {
            Selector<CMContact> selector = AppContext.getInstance().dbManager.selector(CMContact.class);
            selector.where("is_available", "=", true);
            // The owner tests are joined by OR, and that group is then ANDed with the availability
            // filter. For accounts a and b this reads available AND (owner a OR owner b).
            WhereBuilder whereBuilderOr = WhereBuilder.b();
            for (CMAccount cmAccount : accountBlockList) {
                whereBuilderOr.or("owner", "==", cmAccount.mailbox);
            }
            selector.and(whereBuilderOr);
            List<CMContact> list = selector.findAll();
            if (list != null) {
                cmContactList.addAll(list);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return cmContactList;
    }

    public static void deleteAll() {
        deleteAll(CMContact.class);
    }

    public static void delete(CMAccount account) {
        try {
            // Removes every contact owned by this account's mailbox, whatever its availability.
            AppContext.getInstance().dbManager.delete(CMContact.class, WhereBuilder.b("owner", "=", account.mailbox));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void deleteNewContact(String email, String owner) {
        try {
            // All three conditions must hold, so a contact with the same email and owner but
            // new_contact false is kept.
            AppContext.getInstance().dbManager.delete(CMContact.class, WhereBuilder.b("owner", "=", owner).and("email", "=", email).and("new_contact", "=", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除无效数据
     */
    public static void deleteInvalidData() {
        try {
            // Both conditions must hold, so unavailable rows whose modify value is not 0 survive
            // this cleanup.
            AppContext.getInstance().dbManager.delete(CMContact.class, WhereBuilder.b("is_available", "=", false).and("modify", "=", 0));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
