/*
 * Keeps email drafts in a list saved through commonSetting, plus a map by id for lookups, and
 * loads them once when the singleton is first used. putDraft replaces an equal draft or appends a
 * new one, saving the whole list each time but broadcasting only for a new draft. removeDraft
 * finds its target with a probe draft that holds only the id.
 */
package com.belrador.letterchat.center;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.model.EmailDraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 草稿管理
 */
public class DraftManager {
    private static DraftManager instance;
    private List<EmailDraft> list = new ArrayList<>();
    private HashMap<String, EmailDraft> map = new HashMap<>();

    private DraftManager() {
        List<EmailDraft> list = AppContext.getInstance().commonSetting.getDraftList();
        if (list != null) {
            this.list.addAll(list);
        }
        for (int i = 0; i < this.list.size(); i++) {
            EmailDraft draft = this.list.get(i);
            // A later draft with the same id overwrites the earlier map entry, while both stay in
            // the list.
            map.put(draft.id, draft);
        }
    }

    public static DraftManager getInstance() {
        if (instance == null) {
            instance = new DraftManager();
        }
        return instance;
    }

    /**
     * 缓存草稿
     *
     * @param draft
     */
    public void putDraft(EmailDraft draft) {
        boolean isNotify = false;
        // indexOf uses EmailDraft.equals to choose between replacing in place and appending.
        int index = list.indexOf(draft);
        if (index >= 0) {
            list.set(index, draft);
        } else {
            isNotify = true;
            list.add(draft);
        }
        map.put(draft.id, draft);
        AppContext.getInstance().commonSetting.setDraftList(list);

        if (isNotify) {
            AppContext.getBroadcast().sendBroadcast(
                    "ACTION_CONTACT",
                    1048577);
        }
    }

    public EmailDraft getDraft(String id) {
        return map.get(id);
    }

    public boolean hasDraft(String id) {
        return map.containsKey(id);
    }

    public void removeDraft(String id) {
        // The probe carries only the id, so the lookup goes through EmailDraft.equals with no
        // other fields set. When nothing is found, nothing is saved or broadcast.
        EmailDraft draft = new EmailDraft();
        draft.id = id;
        if (list.contains(draft)) {
            list.remove(draft);
            map.remove(id);
            AppContext.getInstance().commonSetting.setDraftList(list);

            AppContext.getBroadcast().sendBroadcast(
                    "ACTION_CONTACT",
                    1048579);
        }
    }
}
