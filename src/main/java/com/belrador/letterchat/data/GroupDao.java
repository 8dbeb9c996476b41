/*
 * Static access to stored CMContactGroup rows through the shared dbManager. It can load every
 * group with no filter or delete one account's groups by owner mailbox. A DbException is printed
 * and swallowed, so getAll then returns an empty list.
 */
package com.belrador.letterchat.data;

import com.common.lib.database.Selector;
import com.common.lib.database.exception.DbException;
import com.common.lib.database.sqlite.WhereBuilder;
import com.belrador.letterchat.application.AppContext;

import java.util.ArrayList;
import java.util.List;

public class GroupDao extends BaseDao{

    public static List<CMContactGroup> getAll() {
        List<CMContactGroup> cmContactGroupList = new ArrayList<>();
        try {
            Selector<CMContactGroup> selector = AppContext.getInstance().dbManager.selector(CMContactGroup.class);
            List<CMContactGroup> list = selector.findAll();
            if (list != null) {
                cmContactGroupList.addAll(list);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return cmContactGroupList;
    }

    public static void deleteAll() {
        deleteAll(CMContactGroup.class);
    }

    public static void delete(CMAccount account) {
        try {
            AppContext.getInstance().dbManager.delete(CMContactGroup.class,
                    WhereBuilder.b("owner", "=", account.mailbox));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
