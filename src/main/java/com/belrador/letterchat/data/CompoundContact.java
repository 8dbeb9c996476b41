/*
 * Merges several CMContact records into one combined contact. addContact folds each member into
 * the compound's own fields and keeps the member in a list. syncContact then writes the merged
 * values back onto every member. contains asks whether a contact is the compound itself or one of
 * its members.
 */
package com.belrador.letterchat.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CompoundContact extends CMContact {
    private List<CMContact> list = new ArrayList<>();

    public CompoundContact() {
        // The type marker is set to 1 here, where other contact classes set their own value.
        mContactType = 1;
    }

    public void addContact(CMContact contact) {
        if (contact != null) {
            // Removing before adding keeps one entry per equal contact and moves a re-added
            // contact to the end.
            list.remove(contact);
            list.add(contact);
            // Identity and name fields are simply overwritten, so the contact added last wins.
            email = contact.email;
            lastName = contact.lastName;
            firstName = contact.firstName;
            nameLetter = contact.nameLetter;
            name = contact.name;
            portraitHex = contact.portraitHex;
            this.id = contact.id;
            // Once any member is starred, the compound stays starred.
            if (!starred) {
                starred = contact.starred;
            }
            // Keeps the first non-empty thumbnail seen.
            if (TextUtils.isEmpty(picThumbnail)) {
                picThumbnail = contact.picThumbnail;
            }
            if (phoneList == null) {
                // The first non-null phone list is taken by reference, not copied, so later merges
                // also grow that member's list.
                phoneList = contact.phoneList;
            } else {
                if (contact.phoneList != null) {
                    // removeAll before addAll drops numbers already present, then appends them, so
                    // each number appears once.
                    phoneList.removeAll(contact.phoneList);
                    phoneList.addAll(contact.phoneList);
                }
            }
        }
    }

    public void syncContact() {
        // After this loop every member holds the same phoneList instance as the compound.
        for (CMContact contact : list) {
            contact.email = email;
            contact.lastName = lastName;
            contact.firstName = firstName;
            contact.nameLetter = nameLetter;
            contact.name = name;
            contact.portraitHex = portraitHex;
            contact.starred = starred;
            contact.picThumbnail = picThumbnail;
            contact.phoneList = phoneList;
        }
    }

    public List<CMContact> getContacts() {
        return list;
    }

    public boolean contains(CMContact contact) {
        return equals(contact) || list.contains(contact);
    }
}
