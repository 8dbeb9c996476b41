/*
 * Reads the device address book and builds one PhoneContact per contact id, then offers simple
 * reads and counts on the stored PhoneContact table. loadPhoneContacts queries phone rows first
 * and then email rows, merging both into a map keyed by contact id. The result list keeps the
 * order in which each contact id first appeared. After both passes, obtainPhoneAndEmail is called
 * on every collected contact.
 */
package com.belrador.letterchat.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.common.lib.database.exception.DbException;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.model.PhoneContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneContactsDao extends BaseDao {
    private static final String NATIVE_ACCOUNT_TYPE = "vnd.sec.contact.phone";

    public static List<PhoneContact> loadPhoneContacts(Context context) {
        List<PhoneContact> phoneContactLis = new ArrayList<>();
        Map<Integer, PhoneContact> mapPhoneNumbers = new HashMap<>();

        // Column order here fixes the cursor indexes 0 to 5 read below.
        final String[] PHONE_NUMBER_PROJECTION = new String[]{
                Phone.CONTACT_ID,
                Phone.NUMBER,
                Phone.DISPLAY_NAME,
                Phone.PHOTO_THUMBNAIL_URI,
                "account_type",
                "account_name"
        };

        // No selection or sort order is given, so all phone rows are returned in the provider's
        // default order.
        Cursor phoneCursor = context.getContentResolver()
                .query(Phone.CONTENT_URI,
                        PHONE_NUMBER_PROJECTION,
                        null, null, null);

        if (phoneCursor != null) {
            try {
                while (phoneCursor.moveToNext()) {
                    int contactId = phoneCursor.getInt(0);
                    String phone = phoneCursor.getString(1);
                    String name = phoneCursor.getString(2);
                    String portrait = phoneCursor.getString(3);
                    String accountType = phoneCursor.getString(4);
                    String accountName = phoneCursor.getString(5);

                    // A contact with several numbers yields several rows; only the first row sets
                    // name, photo and account, and later rows just add a number.
                    if (mapPhoneNumbers.containsKey(contactId)) {
                        PhoneContact phoneContact = mapPhoneNumbers.get(contactId);
                        phoneContact.addPhone(phone);
                    } else {
                        if (!mapPhoneNumbers.containsKey(contactId)) {
                            PhoneContact phoneContact = new PhoneContact();
                            mapPhoneNumbers.put(contactId, phoneContact);
                            phoneContact.id = contactId;
                            phoneContact.name = name;
                            phoneContact.addPhone(phone);
                            phoneContact.photoId = portrait;
                            phoneContact.accountType = accountType;
                            phoneContact.accountName = accountName;
                            phoneContactLis.add(phoneContact);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("PhoneContactsDao", e.toString());
            } finally {
                phoneCursor.close();
            }
        }

        final String[] EMAIL_NUMBER_PROJECTION = new String[]{
                Email.CONTACT_ID,
                Email.DATA,
                Email.DISPLAY_NAME,
                Email.PHOTO_THUMBNAIL_URI,
                "account_type",
                "account_name"
        };

        Cursor emailCursor = context.getContentResolver()
                .query(Email.CONTENT_URI,
                        EMAIL_NUMBER_PROJECTION,
                        null, null, null);
        if (emailCursor != null) {
            try {
                while (emailCursor.moveToNext()) {
                    int contactId = emailCursor.getInt(0);
                    String data = emailCursor.getString(1);
                    String name = emailCursor.getString(2);
                    String portrait = emailCursor.getString(3);
                    String accountType = emailCursor.getString(4);
                    String accountName = emailCursor.getString(5);
                    // The map is shared with the phone pass. For example, phone rows 7/a and 7/b
                    // followed by email row 7/x give one contact with two numbers and one email.
                    if (mapPhoneNumbers.containsKey(contactId)) {
                        PhoneContact phoneContact = mapPhoneNumbers.get(contactId);
                        phoneContact.addEmail(data);
                    } else {
                        // A contact with emails but no phone number first appears here, and its
                        // name, photo and account come from its first email row.
                        if (!mapPhoneNumbers.containsKey(contactId)) {
                            PhoneContact phoneContact = new PhoneContact();
                            mapPhoneNumbers.put(contactId, phoneContact);
                            phoneContact.id = contactId;
                            phoneContact.name = name;
                            phoneContact.photoId = portrait;
                            phoneContact.accountName = accountName;
                            phoneContact.accountType = accountType;
                            phoneContact.addEmail(data);
                            phoneContactLis.add(phoneContact);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("PhoneContactsDao", e.toString());
            } finally {
                emailCursor.close();
            }
        }

        // This runs only after both passes, so each contact has all its numbers and emails when it
        // is called.
        for (PhoneContact phoneContact : phoneContactLis) {
            phoneContact.obtainPhoneAndEmail();
        }

        mapPhoneNumbers.clear();
        return phoneContactLis;
    }

    public static List<PhoneContact> getAll() {
        List<PhoneContact> phoneContacts = new ArrayList<>();
        try {
            List<PhoneContact> list = AppContext.getInstance().dbManager.selector(PhoneContact.class).findAll();
            if (list != null) {
                phoneContacts.addAll(list);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return phoneContacts;
    }

    public static void deleteAll() {
        deleteAll(PhoneContact.class);
    }

    /**
     * The long count from the database is narrowed to int; it stays 0 if the query fails.
     */
    public static int getCount() {
        long count = 0;
        try {
            count = AppContext.getInstance().dbManager.selector(PhoneContact.class).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return (int) count;
    }
}
