package com.belrador.letterchat.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A mail folder, virtual folder or category as the server lists it. folderTag is the key the app
 * files threads under, e.g. "FOLDER:INBOX" or "CATEGORY:Social".
 */
public class EmailFolderModel implements Serializable {
    /**
     * Server id, e.g. "Inbox", "Archive", or a category id.
     */
    public String id;

    /**
     * Name shown to the user (UIName).
     */
    public String folder;

    /**
     * Server folder name (InternalName), sent back when the synced folders change.
     */
    public String real_name;

    public String folderTag;

    /**
     * Whether the server syncs this folder now, and whether it always must.
     */
    public boolean syncing;
    public boolean HasToSync;

    /**
     * Paging cursor of the thread list in this folder, and whether older pages remain.
     */
    public String cursor;
    public boolean canLoadMore = true;

    /**
     * Nesting depth and the last path part shown for nested folders.
     */
    public int level;
    public String levelName;

    /**
     * Two models are the same folder when id and folderTag match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EmailFolderModel that = (EmailFolderModel) o;
        return TextUtils.equals(id, that.id) && TextUtils.equals(folderTag, that.folderTag);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        return 31 * result + (folderTag != null ? folderTag.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "{id=" + id + ", folder=" + folder + ", tag=" + folderTag + ", syncing=" + syncing + "}";
    }
}
