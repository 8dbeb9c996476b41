package com.belrador.letterchat.center;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.model.EmailFolderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The aggregated virtual folders the server last listed in a thread list response. Their ids are
 * also the ids of the aggregated rows in "All:". The list is kept in accountSetting.
 */
public class AggregatedFolders {
    private static AggregatedFolders instance;
    private final List<EmailFolderModel> folders = new ArrayList<>();

    private AggregatedFolders() {
    }

    public static synchronized AggregatedFolders getInstance() {
        if (instance == null) {
            instance = new AggregatedFolders();
        }
        return instance;
    }

    /**
     * Replaces the memory list with the stored one.
     */
    public synchronized void loadAggregatedFolders() {
        folders.clear();
        List<EmailFolderModel> list = AppContext.getInstance().accountSetting.getAggregatedFolders();
        if (list != null) {
            folders.addAll(list);
        }
    }

    /**
     * A copy, so callers may iterate while the list is replaced.
     */
    public synchronized List<EmailFolderModel> getAggregatedFolders() {
        return new ArrayList<>(folders);
    }

    public synchronized void setAggregatedFolders(List<EmailFolderModel> list) {
        folders.clear();
        if (list != null) {
            folders.addAll(list);
        }
        AppContext.getInstance().accountSetting.setAggregatedFolders(new ArrayList<>(folders));
    }

    /**
     * Null when no aggregated folder has this id.
     */
    public synchronized EmailFolderModel getAggregatedFolderById(String id) {
        if (id == null) {
            return null;
        }
        for (EmailFolderModel folder : folders) {
            if (id.equals(folder.id)) {
                return folder;
            }
        }
        return null;
    }
}
