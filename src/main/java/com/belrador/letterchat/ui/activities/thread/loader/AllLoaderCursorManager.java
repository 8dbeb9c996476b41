/*
 * Keeps, for each account, a list of paging cursors (one per folder tag) for the combined thread
 * list, with a map in memory mirrored into a private settings file. Each cursor holds the last
 * server cursor string and a tail time that marks how far back older pages have been loaded.
 * updateAllLoaderCursor changes the entry in memory and then writes the whole list for that
 * account back to the store. The get methods read only from memory, so they return nothing for an
 * account until loadAllLoaderCursors or an update has filled its entry. All public methods
 * synchronize on the single INSTANCE, so readers and writers on different threads see consistent
 * lists.
 */
package com.belrador.letterchat.ui.activities.thread.loader;

import android.content.Context;
import android.text.TextUtils;

import com.common.lib.setting.AbstractSetting;
import com.belrador.letterchat.api.CursorActionType;
import com.belrador.letterchat.application.AppConfig;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllLoaderCursorManager
{
    /**
     * Serializable so the store can persist lists of these cursors as models keyed by account.
     */
    public static class AllLoaderCursor implements Serializable
    {
        public String account;
        public String cursor;
        public String folderTag;
        public long tail;
    }

    //account, AllLoaderCursor
    private Map<String, List<AllLoaderCursor>> allLoaderCursors = new HashMap<>();
    private AllLoaderCursorStore store;

    /**
     * Replaces each known account's list in memory with the stored one. Entries for accounts
     * missing from the account list are left untouched.
     */
    public synchronized void loadAllLoaderCursors()
    {
        List<CMAccount> accounts = AccountCenter.getInstance().getAccountList();
        for (CMAccount account : accounts)
        {
            allLoaderCursors.put(account.mailbox, store.getAllLoaderCursors(account.mailbox));
        }
    }

    public synchronized void clearAllCursors()
    {
        store.clear();
        allLoaderCursors.clear();
    }

    /**
     * A new entry starts with tail set to now. The tail is overwritten when paging older, or when
     * the entry had no cursor before this call and the given tail is positive. For example, a new
     * entry updated with Newer and tail 5000 has an empty cursor, so its tail becomes 5000. A
     * later Newer update with tail 9000 finds a cursor already set and keeps 5000.
     */
    public synchronized void updateAllLoaderCursor(String account, String folderTag, String cursor, CursorActionType actionType, long tail)
    {
        List<AllLoaderCursor> list = allLoaderCursors.get(account);
        if (list == null)
        {
            list = new ArrayList<>();
            allLoaderCursors.put(account, list);
        }

        AllLoaderCursor obj = findAllLoaderCursor(account, folderTag, list);
        if (obj == null)
        {
            obj = new AllLoaderCursor();
            obj.tail = System.currentTimeMillis();
            list.add(obj);
        }

        // obj.cursor still holds the previous value here, because the new cursor is assigned only
        // below.
        if (actionType == CursorActionType.Older || (TextUtils.isEmpty(obj.cursor) && tail > 0))
        {
            obj.tail = tail;
        }

        obj.account = account;
        obj.folderTag = folderTag;
        obj.cursor = cursor;
        // The whole list for the account is rewritten on every update, not just the changed entry.
        this.saveCursors(account);
    }

    /**
     * Returns 0 when the account or the folder tag has no cursor yet.
     */
    public synchronized long getAllLoaderTail(String account, String folderTag)
    {
        List<AllLoaderCursor> store = allLoaderCursors.get(account);
        if (store != null)
        {
            AllLoaderCursor cursor = findAllLoaderCursor(account, folderTag, store);
            if (cursor != null)
            {
                return cursor.tail;
            }
        }

        return 0;
    }

    public synchronized AllLoaderCursor getAllLoaderCursor(String account, String folderTag)
    {
        List<AllLoaderCursor> store = allLoaderCursors.get(account);
        if (store == null)
        {
            return null;
        }
        else
        {
            return this.findAllLoaderCursor(account, folderTag, store);
        }
    }

    public synchronized void removeAllLoaderCursor(String account)
    {
        allLoaderCursors.remove(account);
        store.delete(account);
    }

    /**
     * A linear match on both account and folder tag. At most one entry per pair exists, because
     * updates reuse any match they find.
     */
    private AllLoaderCursor findAllLoaderCursor(String account, String folderTag, List<AllLoaderCursor> store)
    {
        for (AllLoaderCursor cursor : store)
        {
            if (cursor.account.equals(account) && cursor.folderTag.equals(folderTag))
            {
                return cursor;
            }
        }

        return null;
    }

    private void saveCursors(String account)
    {
        this.store.saveAllLoaderCursors(account, allLoaderCursors.get(account));
    }

    /**
     * A settings-backed store keyed by account mailbox, where each value is a list of cursors.
     */
    private static class AllLoaderCursorStore extends AbstractSetting
    {
        AllLoaderCursorStore(Context context, String settingFileName, int mode)
        {
            super(context, settingFileName, mode);
        }

        void saveAllLoaderCursors(String account, List<AllLoaderCursor> cursor)
        {
            this.putModelList(account, cursor);
        }

        public void deleteAllLoaderCursors(String account)
        {
            this.delete(account);
        }

        List<AllLoaderCursor> getAllLoaderCursors(String account)
        {
            return this.getModelList(account, AllLoaderCursor.class);
        }
    }

    /**
     * The settings file name includes the environment name, so each environment keeps its own
     * cursors.
     */
    private AllLoaderCursorManager()
    {
        //open cursor preference
        this.store = new AllLoaderCursorStore(AppContext.getInstance(), "all_loader_cursors_" + AppConfig.getEnvirnmentName(), Context.MODE_PRIVATE);
    }

    public static AllLoaderCursorManager INSTANCE = new AllLoaderCursorManager();
}
