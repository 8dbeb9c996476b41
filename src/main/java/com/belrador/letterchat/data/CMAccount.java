/*
 * Holds one mail account's identity fields together with its real folder list and a list of
 * virtual folders, and keeps per-folder paging cursors and load-more flags across refreshes.
 * Lookups by tag or id search the virtual folders first and fall back to the real ones. The
 * virtual list is built lazily with four fixed entries on the first virtual lookup, which then
 * passes the account to AccountCenter. Folder methods lock on the account instance so folder swaps
 * and cursor updates don't interleave, and equality uses only the mailbox.
 */
package com.belrador.letterchat.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.model.EmailFolderModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CMAccount implements Serializable {
    public final static String Provider_IMAP = "imap";
    public final static String Provider_Gmail = "gmail";
    public final static String Provider_ICloud = "icloud";
    public final static String Provider_Outlook = "outlook";
    public final static String Provider_Yahoo = "yahoo";
    public final static String Provider_Office365 = "office365";

    public final static String Provider_other = "other";
    /**
     * Holds the same string as Provider_Outlook, so a comparison against either constant matches
     * the same accounts.
     */
    public final static String Provider_outlook = "outlook";
    public final static String Provider_hotmail = "hotmail";
    public final static String Provider_live = "live";
    public final static String Provider_msn = "msn";
    public final static String Provider_passport = "passport";
    public final static String Provider_windows = "windows";
    public final static String Provider_exchange = "exchange";


    public int currentRefreshType = 0;//0:全量更新，1:增量更新, 2:下载更多

    // 账号是否被选中
    public boolean checked;

    public long maxMsgSizeInKb;
    public String maxMsgSizeInKbDesc;

    /**
     * Synchronized so the write is ordered with the other locked methods on this account; the
     * value is not checked against the 0 to 2 range.
     */
    public synchronized void updateRefreshType(int type) {
        currentRefreshType = type;
    }

    /**
     * Before replacing the list, copies each old cursor onto the new folder with the same tag, so
     * paging position survives a folder refresh. New tags keep whatever cursor their object
     * already carries, and old folders missing from the new list are dropped. For example, if the
     * old INBOX had cursor c1 and the new list holds INBOX and Sent, the new INBOX gets c1.
     */
    public synchronized void updateFolders(List<EmailFolderModel> folders) {
        for(EmailFolderModel newFolder: folders) {
            EmailFolderModel oldFolder = getFolderByTag(newFolder.folderTag);
            if(oldFolder != null) {
                newFolder.cursor = oldFolder.cursor;
            }
        }
        this.folders = folders;
    }

    public List<EmailFolderModel> folders;

    /**
     * Appends each folder's toString with no separator, real folders first and then virtual ones;
     * it reads both lists without taking the lock.
     */
    public String getFolderInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("folders:");
        if(folders != null) {
            for(int i=0; i<folders.size(); i++) {
                EmailFolderModel folder = folders.get(i);
                sb.append(folder.toString());
            }
        }
        if(virtualFolders != null) {
            for(int i=0; i<virtualFolders.size(); i++) {
                EmailFolderModel folder = virtualFolders.get(i);
                sb.append(folder.toString());
            }
        }
        return sb.toString();
    }

    @JSONField(name = "virtual_folders")
    public List<EmailFolderModel> virtualFolders;

    private synchronized EmailFolderModel addVirtualFolder(String id, String folderName, String folderTag) {
        EmailFolderModel folder = new EmailFolderModel();
        folder.id = id;
        folder.folder = folderName;
        folder.folderTag = folderTag;
        return addVirtualFolder(folder);
    }

    private synchronized EmailFolderModel addVirtualFolder(EmailFolderModel folder) {
        if(virtualFolders == null) {
            virtualFolders = new ArrayList<>();
        }
        virtualFolders.add(folder);
        return folder;
    }

    /**
     * Because the lookup falls back to real folders, this can also set a real folder's cursor; it
     * returns null when neither list has the tag.
     */
    public synchronized EmailFolderModel updateVirtualFolderCursor(String folderTag, String cursor) {
        EmailFolderModel folderModel = getVirtualFolderByTag(folderTag);
        if(folderModel != null) {
            folderModel.cursor = cursor;
        }
        return folderModel;
    }

    public synchronized EmailFolderModel updateVirtualFolderCursor(String folderTag, String cursor, boolean canLoadMore) {
        EmailFolderModel folderModel = updateVirtualFolderCursor(folderTag, cursor);
        if(folderModel != null) {
            folderModel.canLoadMore = canLoadMore;
        }
        return folderModel;
    }

    /**
     * The first call on an account with no virtual list creates the four defaults, which also
     * triggers an AccountCenter update. A tag not found among the virtual folders is then looked
     * up among the real ones, so null means neither list matched.
     */
    public synchronized EmailFolderModel getVirtualFolderByTag(String folderTag) {
        if(virtualFolders == null) {
            createVirtualFolders();
        }
        for (EmailFolderModel folder : virtualFolders) {
            if (folder.folderTag.equals(folderTag)) {
                return folder;
            }
        }
        EmailFolderModel folderModel = getFolderByTag(folderTag);
        return folderModel;
    }

    public synchronized EmailFolderModel getVirtualFolderById(String folderId) {
        if(virtualFolders == null) {
            createVirtualFolders();
        }
        for (EmailFolderModel folder : virtualFolders) {
            if (folder.id.equals(folderId)) {
                return folder;
            }
        }
        EmailFolderModel folderModel = getFolderById(folderId);
        return folderModel;
    }

    /**
     * Unlike getFolderByTag, this loop has no null check on folders, so folders must already be
     * set before it is called.
     */
    public synchronized EmailFolderModel updateFolderCursor(String folderTag, String cursor) {
        for (EmailFolderModel myAccount : folders) {
            if (myAccount.folderTag.equals(folderTag)) {
                myAccount.cursor = cursor;
                return myAccount;
            }
        }
        return null;
    }

    public synchronized EmailFolderModel updateFolderCursor(String folderTag, String cursor, boolean canLoadMore) {
        EmailFolderModel folderModel = updateFolderCursor(folderTag, cursor);
        if(folderModel != null) {
            folderModel.canLoadMore = canLoadMore;
        }
        return folderModel;
    }

    public synchronized EmailFolderModel getFolderByTag(String folderTag) {
        if(folders != null) {
            for (EmailFolderModel folder : folders) {
                if (folder.folderTag.equals(folderTag)) {
                    return folder;
                }
            }
        }
        return null;
    }

    public synchronized EmailFolderModel getFolderById(String folderId) {
        if(folders != null) {
            for (EmailFolderModel folder : folders) {
                if (folder.id.equals(folderId)) {
                    return folder;
                }
            }
        }
        return null;
    }

    public String cmToken;

    public String mailbox;

    public String name;

    public String provider;

    public String state;

    public boolean defaultAccount;

    public String first_name;


    public boolean isBind2Device;

    public String last_name;

    public String signature;

    public boolean isValid = true;

    public String s3_url;
    public String description;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CMAccount myAccount = (CMAccount) o;

        // Two accounts are equal when their mailbox strings match, including both being null; no
        // other field counts, which keeps this consistent with hashCode.
        return mailbox != null ? mailbox.equals(myAccount.mailbox) : myAccount.mailbox == null;

    }

    @Override
    public int hashCode() {
        return mailbox != null ? mailbox.hashCode() : 0;
    }

    //初始化虚拟文件夹
    private synchronized void createVirtualFolders() {
        // Callers reach this only when virtualFolders is null, so the four defaults are appended
        // to a fresh list.
        if(virtualFolders == null) {
            virtualFolders = new ArrayList<>();
        }
        addVirtualFolder("All:", "Inbox", "All:");//Inbox
        addVirtualFolder("Snoozed", "Snoozed", "MARK:Snoozed");//Snoozed
        addVirtualFolder("Important", "Important", "BOX:Important");//Important
        addVirtualFolder("Flagged", "Flagged", "MARK:Flagged");//Flagged

        // Passes this account to AccountCenter.updateAccount once the defaults exist.
        AccountCenter.getInstance().updateAccount(this);
    }

    /**
     * Copies only the token, mailbox, name, provider and validity from the other account; folders,
     * signature, names and the remaining fields keep their current values. Passing the same
     * instance does nothing.
     */
    public void update(CMAccount newAccount) {
        if(newAccount == this) {
            return;
        }
        cmToken = newAccount.cmToken;
        mailbox = newAccount.mailbox;
        name = newAccount.name;
        provider = newAccount.provider;
        isValid = newAccount.isValid;
    }
}
