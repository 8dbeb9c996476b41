/*
 * Describes one drawer row, either an account header (level 0) or a folder (level 1), for a
 * recycler that picks the row type from getRecyclerItemType. The static factories fix the level
 * and pick the icon from the folder id. The five-argument createFolderModel uses a string resource
 * holding a font icon code. The three-argument one uses a drawable or mipmap id and leaves isSync
 * true and real_name null. Rows can hold child rows, and equality is by name first, then by id.
 */
package com.belrador.letterchat.ui.activities.navigation;

import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.belrador.letterchat.R;

import java.util.ArrayList;
import java.util.List;

public class FolderItemModel implements IRecyclerItem {


    /**
     * 0 for account rows and 1 for folder rows as set by the factories; getRecyclerItemType reads
     * it.
     */
    public int    level;
    public String folderShowName;
    public String mName;
    public int    mResId;
    public String folderTag;
    public String id;
    /**
     * Every constructor overwrites this, and the five-argument constructor passes true.
     */
    public boolean isSync  = false;
    public int     folderLevel;
    public String  real_name;

    /**
     * Account rows get an empty id and tag, so with a non-null name equals and hashCode depend on
     * the name alone.
     */
    public static FolderItemModel createAccountModel(String name, int iconId) {
        return new FolderItemModel("", name, "", iconId, 0);
    }

    public static FolderItemModel createFolderModel(String id, String name, String folderTag, boolean isSync, String real_name) {
        return new FolderItemModel(id, name, folderTag, getNewResIdByFolderId(id), 1,isSync,real_name);
    }
    public static FolderItemModel createFolderModel(String id, String name, String folderTag) {
        return new FolderItemModel(id, name, folderTag, getResIdByFolderId(id), 1);
    }
    /**
     * Defaults isSync to true and real_name to null.
     */
    public FolderItemModel(String id, String name,  String folderTag, int iconId, int level) {
       this(id, name, folderTag, iconId, level,true,null);
    }
    public FolderItemModel(String id, String name,  String folderTag, int iconId, int level,boolean isSync,String real_name) {
        mName = name;
        this.id = id;
        this.isSync =isSync;
        this.folderTag = folderTag;
        this.level = level;
        mResId = iconId;
        this.real_name = real_name;
    }

    /**
     * Null until addChild or setChildList first runs.
     */
    List<FolderItemModel> childList;

    /**
     * Creates the list on first use, then appends; duplicates are kept.
     */
    void addChild(FolderItemModel model) {
        if (childList == null) {
            childList = new ArrayList<>();
        }
        childList.add(model);
    }

    /**
     * Replaces the contents rather than the list object, so a list passed in is copied and can
     * change later without affecting this row; list must be non-null or addAll throws.
     */
    void setChildList(List<FolderItemModel> list) {
        if (childList == null) {
            childList = new ArrayList<>();
        }
        childList.clear();
        childList.addAll(list);
    }

    /**
     * Returns 0 for a null id; any id not matched below, including a blank one, gets the generic
     * folder icon.
     */
    private static int getResIdByFolderId(String folderId){
        int res = 0;
        if(folderId != null){

            switch (folderId){
                case "Assistant":
                    res = R.mipmap.icon_assistant;
                    break;
                case "All:":
                    res = R.drawable.font_icon_inbox;
                    break;
                case "Unread":
                    res = R.drawable.font_icon_unread;
                    break;
                case "Snoozed":
                    res = R.drawable.font_icon_alarm;
                    break;
                case "Flagged":
                    res = R.drawable.font_icon_flag;
                    break;
                case "Attachments":
                    res = R.drawable.font_icon_attachment;
                    break;

                case "Sent":
                    res = R.drawable.font_icon_send;
                    break;
                case "Inbox":
                    res = R.drawable.font_icon_inbox;
                    break;
                case "Archive":
                    res = R.mipmap.icon_folders_archive;
                    break;
                case "Spam":
                    res = R.mipmap.icon_folders_spam;
                    break;
                case "Trash":
                    res = R.mipmap.icon_folders_trash;
                    break;
                default:
                    res = R.mipmap.icon_folders_folder;
                    break;
            }


        }

        return res;
    }

    /**
     * 返回的字体 code
     */
    private static int getNewResIdByFolderId(String folderId){
        // Same keys as getResIdByFolderId, but the results are string resources. A null id yields
        // 0, and unknown ids fall back to font_icon_sendBox.
        int res = 0;
        if(folderId != null){

            switch (folderId){
                case "Assistant":
                    res = R.string.font_icon_sendBox;
                    break;
                case "All:":
                    res = R.string.font_icon_sendBox;
                    break;
                case "Unread":
                    res = R.string.font_icon_unread;
                    break;
                case "Snoozed":
                    res = R.string.font_icon_alarm;
                    break;
                case "Flagged":
                    res = R.string.font_icon_flag;
                    break;
                case "Attachments":
                    res = R.string.font_icon_attachment;
                    break;

                case "Sent":
                    res = R.string.font_icon_send;
                    break;
                case "Inbox":
                    res = R.string.font_icon_sendBox;
                    break;
                case "Archive":
                    res = R.string.font_icon_archive;
                    break;
                case "Spam":
                    res = R.string.font_icon_spam;
                    break;
                case "Trash":
                    res = R.string.font_icon_delete;
                    break;
                default:
                    res = R.string.font_icon_sendBox;
                    break;
            }


        }

        return res;
    }

    @Override
    public int getRecyclerItemType() {
        // Level 0 maps to type 514 and every other level to 512.
        return level == 0 ? 514 : 512;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FolderItemModel that = (FolderItemModel) o;

        // When mName is set, equality is decided by the name alone and id is ignored: two rows
        // named "Inbox" with ids "1" and "2" are equal. The ids are compared only when both names
        // are null.
        if (mName != null)
            return mName.equals(that.mName);
        else if (that.mName != null) return false;
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        // Matches equals: a non-null name hashes by name alone; with a null name the result is 31
        // * 0 plus the id's hash, that is, the id's hash or 0.
        int result = mName != null ? mName.hashCode() : 0;
        if (mName == null) result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }
}
