/*
 * Contact group stored in the groups table, where the members are one comma-joined email column
 * and JSON carries them as a list. Both member setters rebuild memberList and resolve each email
 * to a contact through ContactCenter, so contacts follows the member list given to the last
 * setter. Equality and hashing depend only on id.
 */
package com.belrador.letterchat.data;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.common.lib.database.annotation.Column;
import com.common.lib.database.annotation.Table;
import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.common.CommonComparator;
import com.belrador.letterchat.ui.activities.contact.search.ISearchModel;
import com.belrador.letterchat.ui.activities.contact.util.ContactUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Table(name = "groups")
@JSONType(orders={"id", "emails", "name"}, ignores={"members", "owner", "nickName"})
public class CMContactGroup implements Serializable, IRecyclerItem, ISearchModel {
    @JSONField(name = "id")
    @Column(name = "id", isId = true)
    public String id;

    // Mapped to the JSON emails field but not a column; members holds the stored form.
    @JSONField(name = "emails")
    public List<String> memberList;

    @Column(name = "emails")
    public String members;

    @JSONField(name = "update_ts")
    @Column(name = "update_ts")
    public long update_ts;
    @JSONField(name = "create_ts")
    @Column(name = "create_ts")
    public long create_ts;

    @JSONField(name = "name")
    @Column(name = "name")
    public String name;

    @JSONField(name = "is_star")
    @Column(name = "is_star")
    public boolean starred;

    @Column(name = "owner")
    public String owner;


    public String getMembers() {
        return members;
    }

    // Filled by the member setters and not a column.
    public List<CMContact> contacts = new ArrayList<>();

    public int mType;

    // Sorts a copy of memberList so member order doesn't change the key, then joins owner, name
    // (empty when blank) and the sorted emails; memberList must be set first. For owner o, a null
    // name and members b,a, the key is o followed by the joined form of a,b.
    public String getCompoundKey() {
        List<String> tempMembers = new ArrayList<>();
        tempMembers.addAll(memberList);
        Collections.sort(tempMembers, new CommonComparator.StringComparator());
        String memberStr = ContactUtil.emailList2String(tempMembers);
        return owner + (TextUtils.isEmpty(name) ? "" : name) + memberStr;
    }

    // An empty array leaves members as an empty string.
    public void setMemberList(String[] strings) {
        memberList = new ArrayList<String>(Arrays.asList(strings));
        members = "";
        if (memberList != null && memberList.size() > 0) {
            members = ContactUtil.emailList2String(memberList);
        }
        getContacts(memberList);
    }

    // The inverse of the stored form: splits on commas without trimming, and null or empty input
    // gives no members and no contacts.
    public void setMembers(String members) {
        this.members = members;
        memberList = new ArrayList<>();
        if (!TextUtils.isEmpty(members)) {
            memberList.addAll(Arrays.asList(members.split(",")));
        }
        getContacts(memberList);
    }

    // Each email falls back from a known contact to a stranger contact to a new StrangerContact,
    // so every email yields one entry, in order.
    private void getContacts(List<String> memberList) {
        contacts.clear();
        for (String email : memberList) {
            CMContact contact = ContactCenter.getInstance().getContactByEmail(email);
            if (contact == null) {
                contact = ContactCenter.getInstance().getStrangerContactByEmail(email);
                if (contact == null) {
                    contact = new StrangerContact(email);
                }
            }
            contacts.add(contact);
        }
    }

    public void setName(String groupName) {
        name = groupName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CMContactGroup that = (CMContactGroup) o;

        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int getRecyclerItemType() {
        return 2;
    }
}
