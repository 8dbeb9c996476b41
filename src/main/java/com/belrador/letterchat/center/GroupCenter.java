/*
 * Keeps contact groups in memory for one shared instance: the raw list from GroupDao, and a merged
 * list where groups with the same compound key show as one CompoundGroup. Every change to the raw
 * list calls merge, then broadcasts on ACTION_GROUP and writes through GroupDao. Lookups by id
 * search the raw list, while favorites come from the merged list.
 */
package com.belrador.letterchat.center;

import android.os.Bundle;

import com.belrador.letterchat.api.ContactApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.common.CommonComparator;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContactGroup;
import com.belrador.letterchat.data.CompoundGroup;
import com.belrador.letterchat.data.GroupDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人分组管理类
 */
public class GroupCenter {
    /**
     * Add and remove edit this list, and merge derives mList from it, so merge must follow each
     * change.
     */
    private List<CMContactGroup> groupsList = new ArrayList<>();//源数据,包括合并前的数据
    private HashMap<String, CMContactGroup> compoundMap = new HashMap<>();//合并Map
    /**
     * Returned live by getList and cleared and refilled in place on every merge.
     */
    private List<CMContactGroup> mList = new ArrayList<>();//包括合并联系人分组

    private static GroupCenter instance;

    private GroupCenter() {
    }

    public List<CMContactGroup> getSourceList() {
        return groupsList;
    }

    public List<CMContactGroup> getList() {
        return mList;
    }

    public static GroupCenter getInstance() {
        if (instance == null) {
            instance = new GroupCenter();
        }
        return instance;
    }

    /**
     * 加载分组数据
     */
    public synchronized void loadAll() {
        // Loaded groups are appended to the raw list and sorted, so merge visits them in
        // comparator order and the first group with a key supplies a compound's name and members.
        groupsList.addAll(GroupDao.getAll());//取全数据
        sortGroups(groupsList);//排序
        merge();//合并联系人分组
    }

    /**
     * 删除帐号所属的所有联系人分组
     *
     * @param account
     */
    public void removeGroupsByOwner(CMAccount account) {
        // Iterates a copy so that removing from groupsList does not throw
        // ConcurrentModificationException.
        List<CMContactGroup> list = new ArrayList<>(groupsList);
        for (CMContactGroup group : list) {
            if (group.owner.equals(account.mailbox)) {
                groupsList.remove(group);
            }
        }
        list.clear();
        // The database delete and the list-wide broadcast, which carries no bundle, both follow
        // the merge.
        GroupDao.delete(account);
        merge();
        AppContext.getBroadcast().sendBroadcast(
                "ACTION_GROUP",
                1048576);
    }

    /**
     * 获取星标联系人分组
     *
     * @return
     */
    public synchronized List<CMContactGroup> getFavorite() {
        List<CMContactGroup> favor = new ArrayList<>();
        for (CMContactGroup group : mList) {
            if (group.starred) {
                favor.add(group);
            }
        }
        return favor;
    }

    /**
     * 合并所有分组源数据
     */
    private void merge() {
        // Unlike the contact merge, every group takes part regardless of flags, and the key comes
        // from getCompoundKey. For example, three groups sharing one key end up as a single
        // CompoundGroup holding all three.
        compoundMap.clear();
        mList.clear();
        for (int i = 0; i < groupsList.size(); i++) {
            CMContactGroup contact = groupsList.get(i);
            String finalName = contact.getCompoundKey();
            if (compoundMap.containsKey(finalName)) {
                CMContactGroup proContact = compoundMap.get(finalName);
                if (proContact instanceof CompoundGroup) {
                    CompoundGroup compoundContact = (CompoundGroup) proContact;
                    if (contact.starred) {//标记星标，显示用
                        compoundContact.starred = contact.starred;
                    }
                    compoundContact.addContact(contact);
                } else {
                    // The compound takes its name and members from the first group found with this
                    // key, is starred if either group is starred, then holds both groups.
                    CompoundGroup compoundContact = new CompoundGroup();
                    compoundContact.name = proContact.name;
                    compoundContact.memberList = proContact.memberList;
                    compoundContact.members = proContact.members;
                    compoundContact.starred = proContact.starred || contact.starred;
                    compoundContact.addContact(proContact);
                    compoundContact.addContact(contact);
                    compoundMap.put(finalName, compoundContact);
                    mList.add(compoundContact);
                    // The compound is appended and the plain group removed, so mList order is
                    // restored only by the sort after the loop.
                    mList.remove(proContact);
                }
            } else {
                compoundMap.put(finalName, contact);
                mList.add(contact);
            }
        }
        sortGroups(mList);
    }

    /**
     * 根据id获取联系人分组
     *
     * @param id
     * @return
     */
    public CMContactGroup getGroup(String id) {
        CMContactGroup group;
        int i;
        for (i = 0; i < groupsList.size(); i++) {
            group = groupsList.get(i);
            // Searches the raw list, so it returns an account's own group and never a
            // CompoundGroup. An unmatched id returns null.
            if (group.id.equals(id)) {
                return group;
            }
        }
        return null;
    }

    /**
     * 排序
     *
     * @param list
     */
    public void sortGroups(List<CMContactGroup> list) {
        // The same comparator orders both the raw and merged lists.
        Collections.sort(list, CommonComparator.groupENComparator);
    }

    /**
     * 添加联系人分组
     *
     * @param grop
     */
    public void addGroup(CMContactGroup grop) {
        // A single add always sorts, merges, notifies with the group and saves it.
        addGroup(grop, true);
    }

    /**
     * 删除联系人分组
     *
     * @param grop
     */
    public void removeGroup(CMContactGroup grop) {
        // Removal uses CMContactGroup.equals. The merge runs before the DAO delete and the
        // broadcast, so receivers read the updated list.
        groupsList.remove(grop);
        merge();
        GroupDao.delete(grop);
        AppContext.getBroadcast().sendBroadcast(
                "ACTION_GROUP",
                1048579);
    }

    /**
     * 添加联系人分组
     *
     * @param grop
     */
    private void addGroup(CMContactGroup grop, boolean update) {
        int notifyType;
        // An equal group, per CMContactGroup.equals, is replaced in place and notified with
        // 1048578; otherwise the group is appended and notified with 1048577.
        int index = groupsList.indexOf(grop);
        if (index < 0) {
            groupsList.add(grop);
            notifyType = 1048577;
        } else {
            groupsList.set(index, grop);
            notifyType = 1048578;
        }

        // With update false, the caller must sort, merge, broadcast and save, as addGroups does
        // once per batch.
        if (update) {
            sortGroups(groupsList);
            merge();
            notifyGroup(grop, notifyType);
            saveGroup(grop);
        }
    }

    /**
     * 发送广播
     *
     * @param group
     * @param state
     */
    public void notifyGroup(CMContactGroup group, int state) {
        Bundle bundle = new Bundle();
        // The group travels under the key item, which requires CMContactGroup to be Serializable.
        bundle.putSerializable("item", group);
        AppContext.getBroadcast().sendBroadcast("ACTION_GROUP", state, bundle);
    }

    /**
     * 更新数据库
     *
     * @param group
     */
    public void saveGroup(CMContactGroup group) {
        GroupDao.saveOrUpdate(group);
    }

    /**
     * 添加联系人分组
     *
     * @param groups
     */
    public synchronized void addGroups(List<CMContactGroup> groups) {
        // Groups are stored one by one without merging, then one sort, merge and list-wide
        // broadcast cover the batch before a single DAO save.
        for (CMContactGroup group : groups) {
            addGroup(group, false);
        }
        sortGroups(groupsList);
        merge();
        AppContext.getBroadcast().sendBroadcast(
                "ACTION_GROUP",
                1048576);
        saveAllGroup(groups);
    }

    /**
     * 更新数据库
     *
     * @param groups
     */
    public void saveAllGroup(List<CMContactGroup> groups) {
        GroupDao.saveOrUpdate(groups);
    }

    /**
     * 获取服务器分组
     *
     * @param account
     */
    public void fetchAccountGroup(CMAccount account) {
        ContactApi.fetchGroups(account);
    }
}
