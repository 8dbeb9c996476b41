/*
 * Converts between in-memory lists and the single strings stored in database columns. Contacts,
 * message ids, categories and attachments are joined with commas, with each contact written as
 * email:id, while folders are stored as a JSON array. The reading methods split such strings
 * again, resolving contacts through ContactCenter and attachments through AttachmentDao. getEntity
 * copies a raw cursor row onto a table's entity by column name.
 */
package com.belrador.letterchat.data.store;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.common.lib.database.table.ColumnEntity;
import com.common.lib.database.table.TableEntity;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMFolder;
import com.belrador.letterchat.data.CMReminder;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class IDHelper {

    /**
     * Joins contacts as email:id pairs; a null or empty list gives an empty string. The comma is
     * added before the null check, so [a, null, b] gives a:1,,b:2, and ids2Contacts later drops
     * the empty segment.
     */
    public static String contactIds(List<CMContact> CMContacts) {
        if (CMContacts == null) return "";
        StringBuilder sb = new StringBuilder();
        for (CMContact c : CMContacts) {
            if (sb.length() > 0) sb.append(",");
            if (c != null) {
                sb.append(c.email).append(":").append(c.id);
            }
        }
        return sb.toString();
    }

    /**
     * Same email:id form as contactIds. Null fields are written as the text null by string
     * concatenation.
     */
    public static String contactId(CMContact contact) {
        return contact.email+":"+contact.id;
    }

    /**
     * Plain comma join. A value that itself contains a comma will not split back into the same
     * list.
     */
    public static String messageIds(List<String> messages) {
        if (messages == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String c : messages) {
            if (sb.length() > 0) sb.append(",");
            sb.append(c);
        }
        return sb.toString();
    }

    public static String categories2String(List<String> categories) {
        if (categories == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String cate : categories) {
            if (sb.length() > 0) sb.append(",");
            sb.append(cate);
        }
        return sb.toString();
    }

    /**
     * String.split drops trailing empty parts, so a,b, gives [a, b], while a,,b keeps the empty
     * middle entry.
     */
    public static List<String> str2Categories(String str) {
        List<String> ids;
        if (TextUtils.isEmpty(str)) {
            ids = CommonUtils.emptyList();
        } else {
            ids = new ArrayList<String>();
            if (!TextUtils.isEmpty(str)) Collections.addAll(ids, str.split(","));
        }
        return ids;
    }

    /**
     * Writes only the ids; ids2Attachments reloads full rows from them.
     */
    public static String attachmentIds(List<CMAttachment> attachments) {
        if (attachments == null) return "";
        StringBuilder sb = new StringBuilder();
        for (CMAttachment c : attachments) {
            if (sb.length() > 0) sb.append(",");
            sb.append(c.id);
        }
        return sb.toString();
    }

    /**
     * Folders are kept whole as JSON rather than as ids, so ids2Folders rebuilds them without any
     * lookup.
     */
    public static String folderIds(List<CMFolder> folders) {
        return folders == null ? "" : JSONArray.toJSONString(folders);
    }

    /**
     * Each comma part is resolved by id2Contact. Empty parts give null and are dropped.
     */
    public static List<CMContact> ids2Contacts(String ids) {
        List<CMContact> contacts;
        if (TextUtils.isEmpty(ids)) {
            contacts = CommonUtils.emptyList();
        } else {
            contacts = new ArrayList<CMContact>();
            String id_array[] = ids.split(",");
            for (String c : id_array) {
                CMContact contact = id2Contact(c);
                if(contact != null) contacts.add(contact);
            }
        }
        return contacts;
    }

    public static CMContact id2Contact(String id) {
        CMContact contact = null;
        if(TextUtils.isEmpty(id)) contact = null;
        else {
            String[] strings = id.split(":");
            if(strings.length > 1) {
                contact = ContactCenter.getInstance().getContactByEmail(strings[0]);
                if(contact == null) contact = ContactCenter.getInstance().getStrangerContact(strings[1]);
            }
            if(contact == null) contact = new StrangerContact(strings[0]);
        }
        return contact;
    }

    public static List<String> ids2Messages(String ids) {
        List<String> messages;
        if (TextUtils.isEmpty(ids)) {
            messages = CommonUtils.emptyList();
        } else {
            String id_array[] = ids.split(",");
            for (String c : id_array) {
            }

            messages = CommonUtils.emptyList();
        }
        return messages;
    }

    public static List<CMFolder> ids2Folders(String ids) {
        return TextUtils.isEmpty(ids) ? CommonUtils.emptyList() : JSONArray.parseArray(ids, CMFolder.class);
    }

    /**
     * Loads each id with its own query through AttachmentDao; ids without a row are left out.
     */
    public static List<CMAttachment> ids2Attachments(String ids) {
        return TextUtils.isEmpty(ids) ? CommonUtils.emptyList() : AttachmentDao.getAttachmentByIds(ids.split(","));
    }

    public static List<CMReminder> ids2Reminders(String ids) {
        List<CMReminder> reminders;
        if (TextUtils.isEmpty(ids)) {
            reminders = CommonUtils.emptyList();
        } else {
            String id_array[] = ids.split(",");
            for (String c : id_array) {

            }

            reminders = CommonUtils.emptyList();
        }
        return reminders;
    }

    /**
     * Fills a new entity from the cursor's current row, which must already be positioned. Cursor
     * columns with no entry in the table's column map are ignored, and entity fields with no
     * cursor column keep the values createEntity gave them.
     */
    public static <T> T getEntity(TableEntity<T> table, Cursor cursor) throws Throwable {
        T entity = table.createEntity();
        HashMap<String, ColumnEntity> columnMap = table.getColumnMap();
        int columnCount = cursor.getColumnCount();
        String columnName;
        ColumnEntity column;
        for (int i = 0; i < columnCount; i++) {
            columnName = cursor.getColumnName(i);
            column = columnMap.get(columnName);
            if (column != null) column.setValueFromCursor(entity, cursor, i);
        }
        return entity;
    }

}
