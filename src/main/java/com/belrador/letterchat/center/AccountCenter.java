/*
 * Keeps the in-memory list of mail accounts and the shared category list. Account changes write
 * the list back to accountSetting and, where views must react, send a broadcast through
 * AppContext. An account's checked flag marks the selected mailbox. When no account is checked and
 * at least one exists, the app is in the all-inboxes view. Adding an account starts folder,
 * category and contact fetches and device registration with a retry budget of 10. Deleting one
 * unregisters its token and clears the contact, group, thread and unread data tied to it.
 */
package com.belrador.letterchat.center;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.AccountApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.navigation.FolderItemModel;
import com.belrador.letterchat.ui.activities.thread.UnreadCounter;
import com.belrador.letterchat.ui.activities.thread.loader.AllLoaderCursorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

/**
 * <账户信息管理中心>
 * 管理 accountList 的变化
 */
public class AccountCenter {
    private static AccountCenter instance;
    /**
     * Order is meaningful: updateAccountDefault moves the default account to index 0, and
     * getAccountPosition reports indices into this list.
     */
    private List<CMAccount> accountList = new ArrayList<>();
    private List<EmailFolderModel> categoryList = new ArrayList<>();

    private AccountCenter() {
    }

    public static AccountCenter getInstance() {
        if (null == instance) {
            instance = new AccountCenter();
        }
        return instance;
    }

    public List<EmailFolderModel> getCategoryList() {
        return categoryList;
    }

    /**
     * Replaces the in-memory list, persists it and broadcasts ACTION_CATEGORIES.
     */
    public void setCategoryList(List<EmailFolderModel> list) {
        categoryList.clear();
        categoryList.addAll(list);
        AppContext.getInstance().accountSetting.setCategories(list);
        AppContext.getBroadcast().sendBroadcast("ACTION_CATEGORIES", 1048576);
    }

    /**
     * Appends the stored categories without clearing first, so a second call would list each
     * category twice.
     */
    public void initCategories() {
        List<EmailFolderModel> list = AppContext.getInstance().accountSetting.getCategories();
        if (null != list && !list.isEmpty()) {
            categoryList.addAll(list);
        }
    }

    /**
     * Scans the whole list without stopping early, so if ids repeat the last match is returned;
     * returns null if there is no match.
     */
    public EmailFolderModel getCategoryById(String categoryId) {
        EmailFolderModel emailFolderModel = null;
        for (EmailFolderModel folderModel : categoryList) {
            if (folderModel.id.equals(categoryId)) {
                emailFolderModel = folderModel;
            }
        }
        return emailFolderModel;
    }

    /**
     * Same rule as getCategoryById, matched on folderTag instead of id.
     */
    public EmailFolderModel getCategoryByTag(String tag) {
        EmailFolderModel emailFolderModel = null;
        for (EmailFolderModel folderModel : categoryList) {
            if (folderModel.folderTag.equals(tag)) {
                emailFolderModel = folderModel;
            }
        }
        return emailFolderModel;
    }

    public void fetchCategories() {
        AccountApi.getCategories();
    }

    /**
     * 获取当前账号
     * 没有则返回null(全部)
     */
    public CMAccount getCurrentAccount() {
        // Returns the first checked account. setCurrentAccount clears every flag before checking
        // one.
        for (CMAccount cmAccount : accountList) {
            if (cmAccount.checked) {
                return cmAccount;
            }
        }
        return null;
    }

    /**
     * @return 判断是否处于全部邮箱状态
     */
    public boolean isAllBoxes() {
        // Returns false for an empty list, so having no accounts counts as neither one mailbox nor
        // all inboxes.
        if (hasAccount()) {
            for (CMAccount cmAccount : accountList) {
                if (cmAccount.checked) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * @param account 账号
     * @return 账号的位置
     */
    public int getAccountPosition(CMAccount account) {
        return null == account ? -1 : accountList.indexOf(account);
    }

    public void setCurrentAccountByEmail(String email) {
        CMAccount account = getAccountByMailbox(email);
        setCurrentAccount(account, null);
    }

    /**
     * 开始切换邮箱操作
     *
     * @param bean 切换账号的bean
     */
    public void setCurrentAccount(CMAccount bean, FolderItemModel foldItem) {
        // Skips only when bean is an account that is already checked. A null bean always runs,
        // which selects all inboxes by leaving every flag cleared.
        if (null == bean || !bean.checked) {
            resetChecked();
            if (null != bean) {
                bean.checked = true;
            }
            // With a null bean, indexOf gives -1, so updateAccount only saves the list.
            updateAccount(bean);
            Bundle data = new Bundle();
            if (null != foldItem) {
                if (null != foldItem.id) {
                    data.putString("id", foldItem.id);
                }

                if (null != foldItem.mName) {
                    data.putString("folder", foldItem.mName);
                }
                // isSync is stored in its string form by concatenation with an empty string.
                data.putString("is_sync", foldItem.isSync + "");
                data.putString("real_name", foldItem.real_name);
            } else {
                // With no folder given, the target is the "All:" pseudo folder when nothing is
                // checked, otherwise the chosen account's "Inbox".
                data.putString("id", isAllBoxes() ? "All:" : "Inbox");
                data.putString("folder",
                        isAllBoxes() ? AppContext.getInstance().getResources().getString(R.string.others_All_Inboxes)
                                : "Inbox");
            }
            AppContext.getBroadcast().sendBroadcast("ACTION_CHANGE_FOLDER", 1048576, data);
        }
    }

    /**
     * 设置全部邮箱
     */
    public void setAllInboxes(FolderItemModel foldItem) {
        // Does nothing when already in all inboxes. With no accounts, isAllBoxes is false, so this
        // still runs and broadcasts.
        if (!isAllBoxes()) {
            setCurrentAccount(null, foldItem);
        }
    }

    /**
     * 取消已选的账号
     */
    private void resetChecked() {
        for (CMAccount cmAccount : accountList) {
            cmAccount.checked = false;
        }
    }

    /**
     * 根据email获取账户
     */
    public synchronized CMAccount getAccountByMailbox(String email) {
        // Returns the first account whose mailbox equals email exactly, or null.
        CMAccount dAccount = null;
        for (CMAccount account : accountList) {
            if (account.mailbox.equals(email)) {
                dAccount = account;
                break;
            }
        }
        return dAccount;
    }

    /**
     * 根据认证Token获取账户
     */
    public synchronized CMAccount getAccountByAuthToken(String token) {
        // Compares cmToken, the same field that getAccountByCMToken matches on.
        CMAccount dAccount = null;
        for (CMAccount account : accountList) {
            if (account.cmToken.equals(token)) {
                dAccount = account;
                break;
            }
        }
        return dAccount;
    }

    /**
     * 根据认证Token获取账户
     */
    public synchronized CMAccount getAccountByCMToken(String token) {
        CMAccount dAccount = null;
        for (CMAccount account : accountList) {
            if (account.cmToken.equals(token)) {
                dAccount = account;
                break;
            }
        }
        return dAccount;
    }

    public synchronized List<CMAccount> getAccountList() {
        // Returns a copy, so callers can iterate or change it without touching accountList.
        return new ArrayList<>(accountList);
    }

    public synchronized List<CMAccount> getAccountListWithoutInvalidToken() {
        ArrayList<CMAccount> vlist = new ArrayList<>();
        if (null != accountList) {
            for (CMAccount item : accountList) {
                if (item.isValid) {
                    vlist.add(item);
                }
            }
        }
        return vlist;
    }

    /**
     * Serializes only the mailboxes of valid accounts as a JSON array string; for example, two
     * valid accounts give a two-element array.
     */
    public synchronized String getStringWithoutInvalidToken() {
        ArrayList<String> vlist = new ArrayList<>();
        if (null != accountList) {
            for (CMAccount item : accountList) {
                if (item.isValid) {
                    vlist.add(item.mailbox);
                }
            }
        }

        return JSONArray.toJSONString(vlist);
    }

    public synchronized List<CMAccount> getAccountListWithInvalidToken() {
        ArrayList<CMAccount> ilist = new ArrayList<>();
        if (null != accountList) {
            for (CMAccount item : accountList) {
                if (!item.isValid) {
                    ilist.add(item);
                }
            }
        }
        return ilist;
    }

    /**
     * Includes every account's token, whether valid or not.
     */
    public String getTokensListString() {
        List<String> tokens = new ArrayList<>();
        for (CMAccount e : getAccountList()) {
            tokens.add(e.cmToken);
        }
        String result = JSON.toJSONString(tokens);
        return result;
    }

    public List<String> getAccountListEmails() {
        List<String> accounts = new ArrayList<>();
        for (CMAccount e : getAccountList()) {
            accounts.add(e.mailbox);
        }
        return accounts;
    }

    public boolean hasAccount() {
        return accountList.size() != 0;
    }

    public boolean hasAccount(String email) {
        boolean isHas = false;
        for (CMAccount account : accountList) {
            if (account.mailbox.equals(email)) {
                isHas = true;
                break;
            }
        }
        return isHas;
    }

    /**
     * 添加账户，已存在则更新原账户
     */
    public void addAccount(CMAccount account) {
        // Accounts are matched by mailbox. An existing entry is updated in place and the local
        // reference switches to it, so the steps below work on the stored object.
        CMAccount dAccount = getAccountByMailbox(account.mailbox);
        if (null != dAccount) {
            dAccount.update(account);
            account = dAccount;
        } else {
            accountList.add(account);
        }
        // Clears any selection, which puts the app back in the all-inboxes view.
        resetChecked();
        saveAccount();
        fetchAccountFolder(account, true);
        fetchCategories();
        ContactCenter.getInstance().addAccountContact(account);

        ContactCenter.getInstance().fetchAccountContacts(account);
        // Gives this mailbox 10 device registration attempts before bind2Device runs.
        registerDeviceRetryCountMap.put(account.mailbox, 10);
        bind2Device(account);
        // Drops the cached loader cursors so lists are rebuilt with the new account included.
        AllLoaderCursorManager.INSTANCE.clearAllCursors();
    }

    public int getRegisterDeviceRetryCount(String email) {
        return  registerDeviceRetryCountMap.get(email);
    }

    public void setRegisterDeviceRetryCount(String email, int count) {
        registerDeviceRetryCountMap.put(email, count);
    }

    public HashMap<String, Integer> registerDeviceRetryCountMap = new HashMap<String, Integer>();

    /**
     * 删除账户
     */
    public void deleteAccount(CMAccount account) {
        // A null account is ignored.
        if (null != account) {
            accountList.remove(account);
            saveAccount();
            // If the deleted account was selected, the view switches to all inboxes.
            if (account.checked) {
                setAllInboxes(null);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", account);
            AppContext.getBroadcast()
                    .sendBroadcast("ACTION_REMOVEACCOUNT", 1048580, bundle);

            // The callbacks do nothing, so the local cleanup below does not depend on the server's
            // answer.
            RequestParams params = RequestParams.createPostRequestParams(UrlContainer.UNREGISTER);
            params.put("token", account.cmToken);
            ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
                @Override
                public void onSucceed(HttpResponse result, RequestParams requestParams) {
                }

                @Override
                public void onFailure(int code, String msg, HttpResponse result, RequestParams requestParams) {

                }
            });

            ContactCenter.getInstance().removeContactsByOwner(account);
            GroupCenter.getInstance().removeGroupsByOwner(account);
            AppContext.getInstance().accountSetting.cleanContactsUpdateTs(account.mailbox);
            ThreadListCenter.removeCenterCache(account);
            ThreadListCenter.clearLocalCache(account.mailbox);
            UnreadCounter.INSTANCE.clear();
        }
    }

    /**
     * 获取账户数量
     */
    public int getAccountCount() {
        return accountList.size();
    }


    /**
     * 根据 邮箱地址 更新账号
     */
    public void updateAccount(CMAccount account) {
        // If the account is not in the list (index -1), only the save happens.
        int index = accountList.indexOf(account);
        if (index >= 0) {
            accountList.set(index, account);
        }
        saveAccount();
    }

    /**
     * 更新首选项
     */
    public void updateAccountDefault(CMAccount account) {
        // Removes the account, clears every other default flag, then reinserts it at index 0; for
        // example, [A, B, C] with C chosen becomes [C, A, B].
        accountList.remove(account);
        account.defaultAccount = true;
        for (CMAccount cmAccount : accountList) {
            cmAccount.defaultAccount = false;
        }
        if (accountList.size() > 0) {
            accountList.add(0, account);
        } else {
            accountList.add(account);
        }
        saveAccount();
        AppContext.getBroadcast().sendBroadcast("ACTION_ACCOUNT_DEFAULT", 1048579);
    }

    /**
     * 更新文件夹索引
     *
     * @param accountName 邮箱地址
     * @param folderName  文件夹名称
     * @param cursor      更新后的索引
     */
    public void updateFolderCursor(String accountName, String folderName, String cursor) {
        CMAccount account = getAccountByMailbox(accountName);
        if (null == account) {
            return;
        }
        // A null result means no real folder matched, so the virtual folders are tried next. The
        // list is saved either way.
        if (null == account.updateFolderCursor(folderName, cursor)) {
            account.updateVirtualFolderCursor(folderName, cursor);
        }
        saveAccount();
    }

    /**
     * 更新文件夹索引
     *
     * @param accountName 邮箱地址
     * @param folderName  文件夹名称
     * @param cursor      游标
     */
    public void updateFolderCursor(String accountName, String folderName, String cursor, boolean canLoadMore) {
        CMAccount account = getAccountByMailbox(accountName);
        if (null == account) {
            return;
        }
        // Same fallback as the overload above, also passing canLoadMore to whichever folder
        // matches.
        if (null == account.updateFolderCursor(folderName, cursor, canLoadMore)) {
            account.updateVirtualFolderCursor(folderName, cursor, canLoadMore);
        }
        saveAccount();
    }

    /**
     * 更新push绑定状态
     */
    public void deviceBindState(CMAccount account, boolean bindState) {
        account.isBind2Device = bindState;
        saveAccount();
    }

    private void bind2Device(CMAccount account) {
        AccountApi.registerDevice(account);
    }

    /**
     * Only valid accounts are checked. Registration is skipped when a device id is stored and the
     * account is already bound; otherwise the retry count is reset to 10 and registration starts
     * again.
     */
    public void verifyAccountDevice() {
        if (hasAccount()) {
            for (CMAccount account : accountList) {
                if (account.isValid) {
                    String deviceId = AppContext.getInstance().commonSetting.getDeviceID();
                    if (!TextUtils.isEmpty(deviceId) && account.isBind2Device) {
                        continue;
                    } else {
                        getInstance().setRegisterDeviceRetryCount(account.mailbox, 10);
                        AccountApi.registerDevice(account);
                    }
                }
            }
        }
    }

    /**
     * 保存帐户
     */
    private void saveAccount() {
        AppContext.getInstance().accountSetting.setAccounts(accountList);
    }

    /**
     * 加载账户到内存
     */
    public void setAccounts(final List<CMAccount> list) {
        // Appends rather than replaces; a null list leaves the accounts unchanged.
        if (null != list) {
            accountList.addAll(list);
        }
    }

    /**
     * @param account 需要获取文件夹的账号
     */
    public void fetchAccountFolder(final CMAccount account, boolean isAddAccount) {
        if (null != account) {
            AccountApi.getFolder(account, isAddAccount);
        }
    }

}
