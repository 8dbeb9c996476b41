/*
 * Contact entity stored in the contacts table and parsed from JSON, extending BaseContact with
 * user, timestamp, availability, checksum, picture key, star and phone fields. Phones are kept as
 * one comma-joined column, and setPhones splits that column into phoneList.
 */
package com.belrador.letterchat.data;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.common.lib.database.annotation.Column;
import com.common.lib.database.annotation.Table;
import com.belrador.letterchat.model.BaseContact;
import com.belrador.letterchat.ui.activities.contact.search.ISearchModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@JSONType(orders = {
        "id",
        "email",
        "last_name",
        "first_name",
        "email",
})
@Table(name = "contacts")
public class CMContact extends BaseContact implements ISearchModel {

    public String originalEmail;

    @JSONField(name = "is_user")
    @Column(name = "is_user")
    public boolean isUser;

    @JSONField(name = "update_ts")
    @Column(name = "update_ts")
    public long updateTs;

    @JSONField(name = "create_ts")
    @Column(name = "create_ts")
    public long createTs;

    // Omits originalEmail, isUser, modify, last_contact_ts and newContact.
    public String toString() {
        return "CMContact{" +
                "mContactType=" + mContactType +
                ", id='" + id + '\'' +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", phones'" + phones + '\'' +
                ", picThumbnail='" + picThumbnail + '\'' +
                ", picKey='" + picKey + '\'' +
                ", createTs=" + createTs +
                ", updateTs=" + updateTs +
                ", available=" + available +
                ", checksum='" + checksum + '\'' +
                ", owner='" + owner + '\'' +
                ", starred=" + starred +
                ", phoneList=" + phoneList +
                ", name='" + name + '\'' +
                '}';
    }

    // Builds a contact for an account's own user with type 3, taking the names, the mailbox as
    // email and the account's picture URL as thumbnail; the no-argument constructor uses type 0
    // instead.
    public CMContact(CMAccount account) {
        mContactType = 3;
        firstName = account.first_name;
        lastName = account.last_name;
        email = account.mailbox;
        picThumbnail = account.s3_url;
    }

    public CMContact() {
        mContactType = 0;
    }
    public String getId() {
        return id;
    }

    //默认可用
    @JSONField(name = "is_available")
    @Column(name = "is_available")
    public boolean available = true;

    @JSONField(name = "checksum")
    @Column(name = "checksum")
    public String checksum;


    @JSONField(name = "pic_key")
    @Column(name = "pic_key")
    public String picKey;

    @Column(name = "modify")
    public int modify;

    @JSONField(name = "last_contact_ts")
    @Column(name = "last_contact_ts")
    public long last_contact_ts;

    /**
     * 本地增加字段，标记某联系人是否为新的联系人
     */
    @Column(name = "new_contact")
    public boolean newContact = false;

    /**
     * 收藏状态
     */
    @JSONField(name = "is_star")
    @Column(name = "is_star")
    public boolean starred;

    // Excluded from JSON output and not a column; setPhones rebuilds it from phones.
    @JSONField(serialize = false)
    public List<String> phoneList;
    @JSONField(name = "phones")

    @Column(name = "phones")
    public String phones;

    // Always replaces phoneList with a new list, so null or empty input gives an empty list, and
    // a,b gives [a, b] with no trimming of spaces.
    public void setPhones(String phones) {
        this.phones = phones;
        phoneList = new ArrayList<>();
        if(!TextUtils.isEmpty(phones)) {
            phoneList.addAll(Arrays.asList(phones.split(",")));
        }
    }

}
