/*
 * Holds the app's contacts in memory as one shared instance. It keeps a raw list loaded from
 * ContactDao for accounts with valid tokens, and a merged list where contacts sharing an email and
 * name become one CompoundContact. It also keeps a recent list cut from the merged one, and a
 * separate list built from the accounts themselves. Every change to the raw list goes through
 * mergeContact, which rebuilds the merged and recent lists, then usually through an ACTION_CONTACT
 * broadcast and a ContactDao write. Lookups search the merged list first and fall back to account
 * contacts or stranger records.
 */
package com.belrador.letterchat.center;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.common.lib.appcompat.AbstractManager;
import com.belrador.letterchat.api.ContactApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.common.CommonComparator;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CompoundContact;
import com.belrador.letterchat.data.ContactDao;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.data.StrangerContactDao;
import com.belrador.letterchat.utils.LogUtils;
import com.belrador.letterchat.utils.MD5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;

/**
 * 联系人管理类
 */
public class ContactCenter extends AbstractManager {
    /**
     * Every add, replace and removal edits this list. The merged and recent lists are derived from
     * it, so mergeContact must run after each change for them to match.
     */
    private List<CMContact> contactList = new ArrayList<>();//源数据,包括合并前的数据
    private List<CMContact> contactRecentList = new ArrayList<>();//最近联系人
    /**
     * Maps each merge key to the single entry shown for it in mList, either a plain contact or the
     * CompoundContact that absorbed it. It is rebuilt from empty on each merge.
     */
    private HashMap<String, CMContact> compoundMap = new HashMap<>();//合并Map
    /**
     * Returned directly by getContactList, so callers hold this same list while mergeContact
     * clears and refills it in place.
     */
    private List<CMContact> mList = new ArrayList<>();//包括合并联系人

    /**
     * Built from CMAccount objects rather than the database. It never takes part in mergeContact
     * and serves only as a fallback for email and id lookups.
     */
    private List<CMContact> mAccountContactList = new ArrayList<>();//所有帐号本身对应的联系人的集合

    private static final int RECENT_MAX_COUNT = 20;//最近联系人的最大数量
    private static final String MERGE_KEY_SEPARATOR = ":";//合并联系人Key的分隔符

    private static ContactCenter instance = new ContactCenter();//单例

    /**
     * 单例
     *
     * @return
     */
    public static ContactCenter getInstance() {
        if (instance == null) {
            instance = new ContactCenter();
        }
        return instance;
    }

    /**
     * 获取联系人列表
     *
     * @return
     */
    public List<CMContact> getContactList() {
        // Returns the live merged list, not a copy, so its contents change whenever mergeContact
        // runs.
        return mList;
    }

    /**
     * 加载联系人数据
     */
    public synchronized void loadAll() {
        // Clearing first makes a reload replace the raw list instead of appending to it. Accounts
        // whose token is invalid contribute no contacts.
        contactList.clear();
        contactList.addAll(ContactDao.getAll(AccountCenter.getInstance().getAccountListWithoutInvalidToken()));//取全联系人
        sortContacts(contactList);//排序
        mergeContact();//合并联系人
    }

    /**
     * 重新加载所有联系人数据
     */
    public synchronized void reloadContacts() {
        loadAll();
        // Sends one list-wide notice with no bundle, unlike notifyContact, which attaches the
        // changed contact.
        AppContext.getBroadcast().sendBroadcast(
                "ACTION_CONTACT",
                1048578);
    }

    /**
     * 根据时间排序
     *
     * @param list
     */
    private void sortRecentContacts(List<CMContact> list) {
        Collections.sort(list, CommonComparator.contactRecentComparator);
    }

    /**
     * 删除某个帐号里的所有联系人
     *
     * @param account
     */
    public synchronized void removeContactsByOwner(CMAccount account) {
        // Iterates a copy because removing from contactList while iterating it would throw
        // ConcurrentModificationException. Contacts whose owner is null are dropped too, whatever
        // account is passed.
        List<CMContact> list = new ArrayList<>(contactList);
        for (CMContact contact : list) {
            if (contact.owner != null) {
                if (contact.owner.equals(account.mailbox)) {
                    contactList.remove(contact);
                }
            } else {
                contactList.remove(contact);//无owner
            }
        }
        list.clear();
        // The database delete for this account follows the in-memory removal, and the merge runs
        // before the broadcast so receivers see the rebuilt list.
        ContactDao.delete(account);
        mergeContact();
        AppContext.getBroadcast().sendBroadcast(
                "ACTION_CONTACT",
                1048578);
    }

    /**
     * 合并联系人
     */
    private void mergeContact() {
        compoundMap.clear();
        if (contactList.isEmpty()) {
            mList.clear();
            contactRecentList.clear();
            return;
        } else {
            //合并
            mList.clear();
            for (int i = 0; i < contactList.size(); i++) {
                CMContact contact = contactList.get(i);
                if (contact.available) {
                    String finalName = getMergeKey(contact);
                    if (compoundMap.containsKey(finalName)) {
                        CMContact proContact = compoundMap.get(finalName);
                        if (proContact instanceof CompoundContact) {
                            CompoundContact compoundContact = (CompoundContact) proContact;
                            compoundContact.addContact(contact);
                        } else {
                            CompoundContact compoundContact = new CompoundContact();
                            compoundContact.addContact(proContact);
                            compoundContact.addContact(contact);
                            compoundMap.put(finalName, compoundContact);
                            mList.add(compoundContact);
                            // The compound is appended at the end and the plain contact removed,
                            // so mList's order is restored only by the sort after the loop.
                            mList.remove(proContact);
                        }
                    } else {
                        compoundMap.put(finalName, contact);
                        mList.add(contact);
                    }
                }
            }
            sortContacts(mList);

            //设置最近联系人
            contactRecentList.clear();
            for (int i = 0; i < mList.size(); i++) {
                CMContact contact = mList.get(i);
                if (contact.last_contact_ts != 0) {
                    contactRecentList.add(contact);
                }
            }
            sortRecentContacts(contactRecentList);
        }
    }

    /**
     * 获取最近联系人
     *
     * @return
     */
    public List<CMContact> getRecentContacts() {
        // Capped at RECENT_MAX_COUNT. For example, 35 recent entries return the first 20. The
        // capped result is a copy, because mergeContact clears and refills contactRecentList.
        return contactRecentList.size() > RECENT_MAX_COUNT ? new ArrayList<>(contactRecentList.subList(0, RECENT_MAX_COUNT)) : contactRecentList;
    }

    /**
     * 获取合并联系人的Key
     *
     * @param contact
     * @return
     */
    private String getMergeKey(CMContact contact) {
        // Both email and name must match for a merge. The same email under two different names
        // keeps two entries, and a null email or name becomes the text null inside the key.
        return contact.email + MERGE_KEY_SEPARATOR + contact.name;
    }

    /**
     * 设置全部账户的联系人
     */
    public void setAccountContact(List<CMAccount> accountList) {
        // Replaces the whole account-contact list, so accounts missing from accountList drop out
        // of it.
        mAccountContactList.clear();
        for (CMAccount account : accountList) {
            addAccountContact(account);
        }
    }

    /**
     * 从全部帐号联系人中找，找到返回
     *
     * @param email
     * @return
     */
    public CMContact getAccountContact(String email) {
        CMContact contact = null;
        for (CMContact cmContact : mAccountContactList) {
            // The first contact whose email equals the argument wins. The method returns null when
            // none matches.
            if (cmContact.email.equals(email)) {
                contact = cmContact;
                break;
            }
        }
        return contact;
    }

    /**
     * 添加账户联系人
     *
     * @param account
     */
    public void addAccountContact(CMAccount account) {
        CMContact contact = new CMContact(account);
        contact.id = MD5Util.encode(contact.email);//取所有者的邮箱的md5作为id
        contact.obtainAttribute();
        // contains and indexOf rely on CMContact.equals, so adding an account again replaces its
        // earlier entry in place instead of duplicating it.
        if (mAccountContactList.contains(contact)) {
            mAccountContactList.set(mAccountContactList.indexOf(contact), contact);
        } else {
            mAccountContactList.add(contact);
        }
    }

    /**
     * 排序
     *
     * @param list
     */
    public void sortContacts(List<CMContact> list) {
        Collections.sort(list, CommonComparator.getContactComparator());
    }

    /**
     * 获取收藏联系人
     *
     * @return
     */
    public synchronized List<CMContact> getFavoriteContacts() {
        List<CMContact> favor = new ArrayList<>();
        // Scans the merged list, so a starred compound appears once. Each call returns a new list.
        for (CMContact contact : mList) {
            if (contact.starred) {
                favor.add(contact);
            }
        }
        return favor;
    }

    /**
     * 通过邮箱获取联系人
     *
     * @param email
     * @return
     */
    public synchronized CMContact getContactByEmail(String email) {
        CMContact getContact = null;
        // An empty or null email returns null without searching. Entries with a null email are
        // logged and skipped, the first exact case-sensitive match wins, and the account-contact
        // list is searched only when nothing matches.
        if (!TextUtils.isEmpty(email)) {
            for (int i = 0; i < mList.size(); i++) {
                CMContact contact = mList.get(i);
                if (contact != null) {
                    if (email != null && contact.email != null) {
                        if (email.equals(contact.email)) {
                            getContact = contact;
                            break;
                        }
                    } else {
                        Log.e("CMContact", "getContactByEmail() email is null" + email + "   " + contact);
                    }
                }

            }
            if (getContact == null) {
                getContact = getAccountContact(email);
            }
        }
        return getContact;
    }

    /**
     * 获取联系人，顺序为联系人、陌生人，找到则停止查找，返回
     *
     * @param owner
     * @param email
     * @return
     */
    public synchronized CMContact getContactWithStranger(String email, String owner) {

        // Stranger records are queried by both email and owner, while the contact search before it
        // ignores owner.
        CMContact contact = getContactByEmail(email);
        if (contact == null) {
            contact = StrangerContactDao.get(email, owner);
        }

        return contact;
    }

    public StrangerContact getStrangerContact(String id) {
        return StrangerContactDao.getContact(id);
    }

    public StrangerContact getStrangerContactByEmail(String email) {
        return StrangerContactDao.getContactByEmail(email);
    }

    void saveStrangerContact(StrangerContact contact) {
        // Saves only when the contact reports itself a stranger and has an owner. Otherwise it
        // logs, then throws an Error for an empty id, or for an empty owner when the id is set. A
        // non-stranger with both id and owner is only logged.
        if (!contact.isStranger() || TextUtils.isEmpty(contact.owner)) {
            LogUtils.e("ContactCenter", "save or update Stranger Contact failed, because owner is null");
            if (TextUtils.isEmpty(contact.id)) {
                throw new Error("Stranger id is null");
            } else if (TextUtils.isEmpty(contact.owner)) {
                throw new Error("Stranger owner is null");
            }
        } else {
            StrangerContactDao.saveOrUpdate(contact);
        }
    }

    /**
     * 通过id获取联系人
     *
     * @param id
     * @return
     */
    public synchronized CMContact getContactById(String id) {
        CMContact getContact = null;

        // Searches a snapshot of the merged list. A match on a compound's own id, or on the id of
        // any contact inside it, returns the compound itself rather than the child.
        List<CMContact> contacts = new ArrayList<>(mList);

        for (int i = 0; i < contacts.size(); i++) {
            CMContact contact = contacts.get(i);
            if (contact != null) {
                try {
                    if (contact.id != null && id.equals(contact.id)) {
                        getContact = contact;
                        break;
                    } else if (contact.isCompound()) {
                        List<CMContact> childList = ((CompoundContact) contact).getContacts();
                        for (CMContact childCmContact : childList) {
                            if (id.equals(childCmContact.id)) {
                                getContact = contact;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception while checking one entry is printed, and the loop goes on to
                    // the next entry.
                    e.printStackTrace();
                }
            }
        }
        contacts.clear();
        // Account contacts are consulted only after the merged list yields nothing.
        if (getContact == null) {
            for (CMContact cmContact : mAccountContactList) {
                if (id.equals(cmContact.id)) {
                    getContact = cmContact;
                    break;
                }
            }
        }
        return getContact;
    }

    private void addContact(CMContact contact) {
        // Adding a single contact always re-sorts, re-merges, notifies and saves.
        addContact(contact, true);
    }

    private void saveContact(CMContact contact) {
        // Only plain contacts and compounds are written to the database. Any other type is logged
        // and not saved.
        if (contact.isContact() || contact.isCompound()) {
            ContactDao.saveOrUpdate(contact);
        } else {
            LogUtils.e("ContactsCenter", "saveContact error " + contact.toString());
        }
    }

    private void saveAllContact(List<CMContact> contacts) {
        ContactDao.saveOrUpdate(contacts);
    }

    private synchronized void addContact(CMContact contact, boolean update) {
        // A contact with no id is logged and dropped: it is neither stored, merged nor notified.
        if (TextUtils.isEmpty(contact.id)) {
            Log.e("ContactCenter", "addContact() contact id is null, contact name:" + contact.name + " contact type:" + contact.mContactType);
        } else {
            contact.obtainAttribute();

            int notifyType;
            // indexOf relies on CMContact.equals. An equal entry is replaced in place and later
            // notified with state 1048578; otherwise the contact is appended and notified with
            // 1048577.
            int index = contactList.indexOf(contact);
            if (index < 0) {
                contactList.add(contact);
                notifyType = 1048577;
            } else {
                contactList.set(index, contact);
                notifyType = 1048578;
            }

            // With update false, the caller must sort, merge, notify and save afterwards, as
            // addContacts does once for a whole batch.
            if (update) {
                sortContacts(contactList);
                mergeContact();
                notifyContact(contact, notifyType);
                saveContact(contact);
            }
        }
    }

    /**
     * 从服务器拉取联系人数据
     */
    public void fetchAllAccountContacts() {
        if (AccountCenter.getInstance().hasAccount()) {
            // Local edits with modify 1 are pushed first, and the listener then fetches every
            // valid account whether the upload succeeds or fails. With no pending edits, each
            // account is fetched directly.
            List<CMContact> contacts = ContactCenter.getInstance().getModifyContacts();
            if (contacts.isEmpty()) {
                for (CMAccount account : AccountCenter.getInstance().getAccountListWithoutInvalidToken()) {
                    ContactApi.fetchContacts(account);
                }
            } else {
                ContactApi.addOrUpdateContact(contacts,
                        new AccountContactHttpListener(AccountCenter.getInstance().getAccountListWithoutInvalidToken()));
            }
        }
    }

    public void fetchAccountContacts(CMAccount account) {
        // Uploads all pending edits across accounts, not just this account's, but fetches only
        // this account afterwards.
        List<CMContact> contacts = ContactCenter.getInstance().getModifyContacts();
        if (contacts.isEmpty()) {
            ContactApi.fetchContacts(account);
        } else {
            ContactApi.addOrUpdateContact(contacts,
                    new AccountContactHttpListener(account));
        }
    }

    /**
     * 添加联系人列表
     *
     * @param contacts
     */
    public synchronized void addContacts(List<CMContact> contacts) {
        // Each contact is stored without merging. One sort, one merge and one list-wide broadcast
        // then cover the batch, and the whole list is saved in a single DAO call.
        for (CMContact contact : contacts) {
            addContact(contact, false);
        }
        sortContacts(contactList);
        mergeContact();
        AppContext.getBroadcast().sendBroadcast(
                "ACTION_CONTACT",
                1048578);
        saveAllContact(contacts);
    }

    /**
     * 修改联系人状态
     *
     * @param contact
     * @param modify
     */
    public void setState(CMContact contact, int modify) {
        // For a compound, its available and starred flags are copied to each child and the
        // children are stored, because contactList holds the real contacts that the merge rebuilds
        // compounds from.
        contact.modify = modify;
        if (contact.isCompound()) {
            CompoundContact compoundContact = (CompoundContact) contact;
            for (CMContact c : compoundContact.getContacts()) {
                c.modify = modify;
                c.available = contact.available;
                c.starred = contact.starred;
            }
            addContacts(compoundContact.getContacts());
        } else {
            contact.modify = modify;
            addContact(contact);
        }
    }

    /**
     * 修改多个联系人状态
     *
     * @param contacts
     * @param modify
     */
    public void setState(List<CMContact> contacts, int modify) {
        for (CMContact contact : contacts) {
            contact.modify = modify;
            // A contact whose email changed since it was loaded is first removed, matched by
            // CMContact.equals, and deleted from the database without notifying. addContacts then
            // re-adds it.
            if (contact.originalEmail != null && !contact.originalEmail.equals(contact.email)) {
                removeContact(contact, false);
            }
        }
        addContacts(contacts);
    }

    /**
     * 删除联系人
     *
     * @param contact
     */
    public void removeContact(CMContact contact, boolean notify) {
        if (contact != null) {
            // The database delete happens even when notify is false. In that case mList keeps the
            // removed contact until the next merge.
            contactList.remove(contact);
            ContactDao.delete(contact);
            if (notify) {
                mergeContact();
                notifyContact(contact, 1048579);
            }
        }
    }

    /**
     * 根据邮箱和所有者获取联系人
     *
     * @param email
     * @param owner
     * @return
     */
    public CMContact getNewContact(String email, String owner) {
        CMContact contact;
        for (int i = 0; i < contactList.size(); i++) {
            contact = contactList.get(i);
            // Searches the raw list, so it returns one account's own copy rather than a compound.
            // A contact with a null owner never matches.
            if (contact.email.equals(email) && contact.owner != null && contact.owner.equals(owner)) {
                return contact;
            }
        }
        return null;
    }

    /**
     * 发送广播
     */
    private void notifyContact(CMContact contact, int state) {
        Bundle bundle = new Bundle();
        // The contact travels in the bundle under the key item, which requires CMContact to be
        // Serializable.
        bundle.putSerializable("item", contact);
        AppContext.getBroadcast().sendBroadcast("ACTION_CONTACT", state, bundle);
    }

    /**
     * 获取需要上传的联系人
     *
     * @return
     */
    private List<CMContact> getModifyContacts() {
        List<CMContact> contacts = new ArrayList<>();
        for (CMContact contact : contactList) {
            // Only contacts with modify 1 are collected for upload. The list is a new one each
            // call.
            if (contact.modify == 1) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * 删除无效数据
     */
    public synchronized void deleteInvalidData() {
        List<CMContact> contacts = new ArrayList<>(contactList);
        for (CMContact contact : contacts) {
            // Removes only contacts that are both unavailable and have modify 0, so unavailable
            // ones with another modify value stay.
            if (!contact.available && contact.modify == 0) {
                contactList.remove(contact);
            }
        }
        contacts.clear();
        mergeContact();

        // Memory is pruned and re-merged first, then the DAO removes its own invalid rows.
        ContactDao.deleteInvalidData();
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        // Subscribes to account-added broadcasts in addition to whatever the base class registers.
        filter.addAction("ACTION_ADDACCOUNT");//添加帐号广播
    }

    @Override
    public void onReceive(String action, int state, Bundle bundle) {
        super.onReceive(action, state, bundle);
        if (action.equals("ACTION_ADDACCOUNT")) {
            // Only state 1048577 on this action triggers a full reload and its list-wide
            // broadcast.
            if (state == 1048577) {
                //添加帐号,重新加载全部联系人数据
                reloadContacts();
            }
        }
    }

    private class AccountContactHttpListener extends ContactApi.ContactsHttpListener {
        /**
         * Accounts whose contacts are fetched once the upload call returns.
         */
        public List<CMAccount> accounts;

        AccountContactHttpListener(List<CMAccount> accounts) {
            // Copies the given list, so later changes to the caller's list do not affect which
            // accounts get fetched.
            this.accounts = new ArrayList<>(accounts);
        }

        AccountContactHttpListener(CMAccount account) {
            // The field is still null when this constructor runs, so it always builds a
            // one-account list.
            if (accounts == null) {
                accounts = new ArrayList<>();
            }
            accounts.add(account);
        }

        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            // Fetching runs after both success and failure, so a failed upload still refreshes
            // each account.
            super.onSucceed(result, params);
            for (CMAccount account : accounts) {
                ContactApi.fetchContacts(account);
            }
        }

        @Override
        public void onFailure(int errorCode, String e, HttpResponse result, RequestParams params) {
            super.onFailure(errorCode, e, result, params);
            for (CMAccount account : accounts) {
                ContactApi.fetchContacts(account);
            }
        }
    }
}
