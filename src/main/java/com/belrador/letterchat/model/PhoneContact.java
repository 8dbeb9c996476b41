package com.belrador.letterchat.model;

import android.text.TextUtils;

import com.common.lib.database.annotation.Column;
import com.common.lib.database.annotation.Table;
import com.belrador.letterchat.ui.activities.contact.search.ISearchModel;
import com.belrador.letterchat.utils.MD5Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A contact of the device address book, keyed by its contacts provider id. The numbers and
 * addresses are stored as comma-joined columns and rebuilt into the lists when a row is read.
 */
@Table(name = "PhoneContact")
public class PhoneContact implements ISearchModel, Serializable {

    @Column(name = "id", isId = true)
    public int id;

    @Column(name = "name")
    public String name;

    /**
     * Thumbnail uri from the contacts provider, may be null.
     */
    @Column(name = "photo_id")
    public String photoId;

    @Column(name = "account_type")
    public String accountType;

    @Column(name = "account_name")
    public String accountName;

    @Column(name = "phones")
    public String phones;

    @Column(name = "emails")
    public String emails;

    public List<String> phoneList = new ArrayList<>();

    public List<String> emailList = new ArrayList<>();

    public String nameLetter;

    public void setName(String name) {
        this.name = name;
        nameLetter = TextUtils.isEmpty(name) ? null : name.substring(0, 1).toUpperCase();
    }

    public void setPhones(String phones) {
        this.phones = phones;
        phoneList = split(phones);
    }

    public void setEmails(String emails) {
        this.emails = emails;
        emailList = split(emails);
    }

    /**
     * Empty values and repeats are skipped.
     */
    public void addPhone(String phone) {
        if (!TextUtils.isEmpty(phone) && !phoneList.contains(phone)) {
            phoneList.add(phone);
        }
    }

    public void addEmail(String email) {
        if (!TextUtils.isEmpty(email) && !emailList.contains(email)) {
            emailList.add(email);
        }
    }

    /**
     * Joins the collected numbers and addresses into their columns and fills nameLetter.
     */
    public void obtainPhoneAndEmail() {
        phones = TextUtils.join(",", phoneList);
        emails = TextUtils.join(",", emailList);
        setName(name);
    }

    /**
     * One of "0"-"9", "A"-"F" from the name's MD5, picking the portrait colour; null without a
     * name.
     */
    public String getNameHex() {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return MD5Util.encode(name).substring(0, 1).toUpperCase();
    }

    private static List<String> split(String value) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            list.addAll(Arrays.asList(value.split(",")));
        }
        return list;
    }
}
