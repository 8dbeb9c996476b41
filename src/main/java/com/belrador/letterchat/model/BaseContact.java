package com.belrador.letterchat.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.common.lib.database.annotation.Column;
import com.belrador.letterchat.utils.MD5Util;

import java.io.Serializable;

/**
 * Fields shared by every contact kind. mContactType is 0 for a contact, 1 for a compound, 2 for a
 * stranger and 3 for the user's own account. name, nameLetter and portraitHex are derived by
 * obtainAttribute; the setters below derive them again when a row or JSON is read.
 */
public class BaseContact implements Serializable {

    @Column(name = "contact_type")
    public int mContactType;

    @JSONField(name = "id")
    @Column(name = "id", isId = true)
    public String id;

    @JSONField(name = "email")
    @Column(name = "email")
    public String email;

    @JSONField(name = "first_name")
    @Column(name = "first_name")
    public String firstName;

    @JSONField(name = "last_name")
    @Column(name = "last_name")
    public String lastName;

    @Column(name = "pic_thumbnail")
    public String picThumbnail;

    /**
     * Mailbox of the account the contact belongs to.
     */
    @Column(name = "owner")
    public String owner;

    @JSONField(serialize = false)
    public boolean hasPortrait;

    /**
     * Display name: "first last", or the part of the email before "@" when both are empty.
     */
    public String name;

    /**
     * First character of name, upper-cased, shown in the round portrait.
     */
    public String nameLetter;

    /**
     * One of "0"-"9", "A"-"F" taken from the email's MD5; null for strangers.
     */
    public String portraitHex;

    public void setEmail(String email) {
        this.email = email;
        obtainAttribute();
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        obtainAttribute();
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
        obtainAttribute();
    }

    public boolean hasName() {
        return !TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName);
    }

    public void obtainAttribute() {
        if (hasName()) {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(firstName)) {
                sb.append(firstName.trim());
            }
            if (!TextUtils.isEmpty(lastName)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(lastName.trim());
            }
            name = sb.toString();
        } else if (!TextUtils.isEmpty(email)) {
            int at = email.indexOf('@');
            name = at > 0 ? email.substring(0, at) : email;
        } else {
            name = null;
        }

        if (!TextUtils.isEmpty(name)) {
            nameLetter = name.substring(0, 1).toUpperCase();
        } else {
            nameLetter = null;
        }

        if (isStranger() || TextUtils.isEmpty(email)) {
            portraitHex = null;
        } else {
            portraitHex = MD5Util.encode(email.toLowerCase()).substring(0, 1).toUpperCase();
        }
    }

    public boolean availableEmail() {
        return !TextUtils.isEmpty(email);
    }

    public boolean isContact() {
        return mContactType == 0;
    }

    public boolean isCompound() {
        return mContactType == 1;
    }

    public boolean isStranger() {
        return mContactType == 2;
    }

    public boolean isSelfAccount() {
        return mContactType == 3;
    }

    /**
     * Contacts are the same when their ids match; without ids the emails decide.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseContact)) return false;
        BaseContact that = (BaseContact) o;
        if (id != null || that.id != null) {
            return id != null && id.equals(that.id);
        }
        return TextUtils.equals(email, that.email);
    }

    @Override
    public int hashCode() {
        if (id != null) {
            return id.hashCode();
        }
        return email != null ? email.hashCode() : 0;
    }
}
