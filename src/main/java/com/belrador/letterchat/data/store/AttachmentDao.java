/*
 * Reads and writes attachment rows through the shared dbManager of AppContext, and builds the
 * grouped lists of attachments. The simple methods save, delete or look up CMAttachment rows by
 * id, temp id or account. getOfflineAttachment buckets attachment rows directly. The grouping
 * overload of getMessagesWhoContainAttachment first finds CMMessage rows whose attachmentIds
 * column is not empty, splits that comma list and loads each attachment by id. Both grouping
 * methods bucket their results by a date string into NewAttachmentModel groups that are then
 * sorted. Each method catches database failures itself and prints them, so such a failure reaches
 * callers as null, an empty list or a partial result rather than as an exception.
 */
package com.belrador.letterchat.data.store;

import android.database.Cursor;
import android.text.TextUtils;

import com.common.lib.database.Selector;
import com.common.lib.database.exception.DbException;
import com.common.lib.database.sqlite.SqlInfo;
import com.common.lib.database.sqlite.WhereBuilder;
import com.common.lib.database.table.TableEntity;
import com.common.lib.database.util.IOUtil;
import com.common.lib.utils.FileUtils;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.attachments.model.NewAttachmentModel;
import com.belrador.letterchat.ui.utils.AttachmentUtil;
import com.belrador.letterchat.ui.views.messagelist.DateUtils;
import com.belrador.letterchat.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttachmentDao {

    /**
     * Saves the whole list in one saveOrUpdate call. Unlike the single-item version it sends no
     * refresh broadcast, and a failure is only printed.
     */
    public static void insertOrUpdateAttachments(List<CMAttachment> attachments) {
        try {
            AppContext.getInstance().dbManager.saveOrUpdate(attachments);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The broadcast goes out only after saveOrUpdate returns without throwing, so listeners are
     * not told about a save that failed.
     */
    public static void insertOrUpdateAttachment(CMAttachment attachment) {
        try {
            AppContext.getInstance().dbManager.saveOrUpdate(attachment);
            AppContext.getBroadcast().sendBroadcast("ACTION_REFRESH_FAVORITE", 1048585);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one row per model. Each delete catches its own failure, so one bad id does not stop
     * the rest of the list.
     */
    public static void deleteAttachment(List<AttachmentModel> list) {
        for(AttachmentModel model : list) {
            deleteAttachment(model);
        }
    }

    /**
     * Only the model's attachmentId is used; the matching CMAttachment row is removed by primary
     * key.
     */
    public static void deleteAttachment(AttachmentModel model) {
        try {
            AppContext.getInstance().dbManager.deleteById(CMAttachment.class, model.attachmentId);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null tid does nothing. Any other value, including an empty string, deletes every row whose
     * tempid equals it.
     */
    public static void deleteAttachmentByTid(String tid) {
        try {
            if(tid!=null) {
                AppContext.getInstance().dbManager.delete(CMAttachment.class, WhereBuilder.b("tempid", "=", tid));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns what findAll gives for rows with this tempid, or null if the query throws.
     */
    public static List<CMAttachment> getAttachmentsByTempId(String tempID) {
        List<CMAttachment> attachments = null;
        try {
            Selector<CMAttachment> selector = AppContext.getInstance().dbManager.selector(CMAttachment.class);
            selector.where("tempid", "=", tempID);
            attachments = selector.findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return attachments;
    }

    /**
     * Returns the first row with this id, or null when none matches or the query throws.
     * getAttachmentByIds relies on that null to skip missing ids.
     */
    public static CMAttachment getAttachmentById(String id) {
        CMAttachment attachment = null;
        try {
            Selector<CMAttachment> selector = AppContext.getInstance().dbManager.selector(CMAttachment.class);
            selector.where(WhereBuilder.b("id", "=", id));
            attachment = selector.findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return attachment;
    }

    /**
     * Runs one query per id and keeps the array's order, dropping ids with no row. Because any
     * exception is caught, a null array yields an empty list, and a failure midway returns the
     * rows found so far.
     */
    public static List<CMAttachment> getAttachmentByIds(String[] ids) {
        List<CMAttachment> attachments = new ArrayList<CMAttachment>();
        try {
            for (String id : ids) {
                CMAttachment attach = getAttachmentById(id);
                if (attach != null) {
                    attachments.add(attach);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachments;
    }

    /**
     * Lists attachments with a duration of zero or less whose name does not end in .amr. An empty
     * or null accountID drops the account filter and returns matches from all accounts.
     * getAttachmentsHistory applies the same two exclusions in memory.
     */
    public static List<CMAttachment> getAllAttachments(String accountID) {
        List<CMAttachment> attachments = CommonUtils.emptyList();
        try {
            Selector<CMAttachment> selector = AppContext.getInstance().dbManager.selector(CMAttachment.class);
            selector.where("duration", "<=", 0);
            selector.and("name", "not like", "%.amr");
            if(!TextUtils.isEmpty(accountID)) selector.and("accID", "=", accountID);
            attachments = selector.findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return attachments;
    }

    /**
     * Finds messages that carry attachments and involve the given address. A row matches when its
     * sender contains email or equals account exactly, or when email appears in cc, bcc or to.
     */
    public static List<CMMessage> getMessagesWhoContainAttachment(String account, String email) {
        List<CMMessage> messages = CommonUtils.emptyList();
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            // In SQL a NULL attachmentIds compares as unknown, so rows holding NULL are left out
            // as well as rows holding an empty string.
            selector.where("attachmentIds", "!=", "");
            WhereBuilder builder = WhereBuilder.b("fromId", "like", "%"+ email +"%");
            builder.or("fromId", "=", account);
            builder.or("ccIds", "like", "%"+ email +"%");
            builder.or("bccIds", "like", "%"+ email +"%");
            builder.or("toIds", "like", "%"+ email +"%");
            // The OR group is added as one condition joined with AND, so the attachment test
            // applies to every branch.
            selector.and(builder);
            messages = selector.findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Groups attachment rows that still have a file on disk into NewAttachmentModel buckets keyed
     * by each attachment's date string. With an empty account the filter matches any accId
     * containing one of the signed-in mailboxes; otherwise it matches only accIds containing the
     * given account.
     */
    public static List<NewAttachmentModel> getOfflineAttachment(String account) {
        List<NewAttachmentModel> newAttachmentModels = new ArrayList<NewAttachmentModel>();
        Map<String,List<AttachmentModel>> myMap = new HashMap<String, List<AttachmentModel>>();
        try {
            Selector<CMAttachment> selector = AppContext.getInstance().dbManager.selector(CMAttachment.class);
            if(TextUtils.isEmpty(account)) {
                List<String> accounts = AccountCenter.getInstance().getAccountListEmails();
                WhereBuilder builder = WhereBuilder.b();
                for(String e : accounts) {
                    builder.or("accId", "like", "%"+e+"%");
                }
                selector.where(builder);
            }
            else {
                WhereBuilder builder = WhereBuilder.b();
                builder.or("accId", "like", "%"+account+"%");
                selector.where(builder);
            }
            List<CMAttachment> offLines = selector.findAll();
            // A null result from findAll becomes the empty list instead of being iterated.
            if(offLines == null) newAttachmentModels = CommonUtils.emptyList();
            else {
                for(CMAttachment e : offLines) {
                    // Uses the stored path when set, else the path getLocalPath computes. Only
                    // rows whose file exists and whose sendts is non-zero are kept.
                    File file = new File((e.path == null ? e.getLocalPath().getAbsolutePath() : e.path));
                    if (file.exists() && e.sendts != 0) {
                        // Example: three files whose date strings are A, A and B end up as two
                        // groups, A with two models and B with one.
                        if (myMap.containsKey(e.date)) {
                            myMap.get(e.date).add(new AttachmentModel(e, true));
                        } else {
                            List<AttachmentModel> list = new ArrayList<AttachmentModel>();
                            list.add(new AttachmentModel(e, true));
                            myMap.put(e.date, list);
                        }
                    }
                }
                Iterator<String> stringIterator = myMap.keySet().iterator();
                String key;
                while (stringIterator.hasNext()) {
                    key = stringIterator.next();
                    // Each group is labelled with its key and given the date field of its first
                    // model. The list is then ordered by NewAttachmentModel's own compareTo.
                    newAttachmentModels.add(new NewAttachmentModel(key, myMap.get(key), myMap.get(key).get(0).date));
                }
                Collections.sort(newAttachmentModels);
            }
        }
        catch (DbException e) {e.printStackTrace();newAttachmentModels = CommonUtils.emptyList();}
        return newAttachmentModels;
    }

    /**
     * Builds attachment groups from messages that carry attachments. Type 1 keeps only photo
     * attachments and type 2 only the others; any other value keeps nothing and gives an empty
     * list.
     */
    public static List<NewAttachmentModel> getMessagesWhoContainAttachment(String account, String emailAddress, int type) {
        List<NewAttachmentModel> newAttachmentModels = new ArrayList<NewAttachmentModel>();
        Map<String,List<AttachmentModel>> myMap = new HashMap<String,List<AttachmentModel>>();
        try {
            Selector<CMMessage> selector = AppContext.getInstance().dbManager.selector(CMMessage.class);
            selector.where("attachmentIds", "!=", "");
            // Three filters apply. With no account and no emailAddress, it matches any signed-in
            // mailbox in from, cc, to or bcc. With no account but an emailAddress, it matches only
            // senders containing that address. With an account, it matches that account in any of
            // the four fields.
            if(TextUtils.isEmpty(account)) {
                List<String> accounts = AccountCenter.getInstance().getAccountListEmails();
                WhereBuilder builder = WhereBuilder.b();
                if(TextUtils.isEmpty(emailAddress)) {
                    for(String e : accounts) {
                        builder.or("fromId", "like", "%"+ e +"%")
                               .or("ccIds", "like", "%"+ e +"%")
                               .or("toIds", "like", "%"+ e +"%")
                               .or("bccIds", "like", "%"+ e +"%");
                    }
                }else {
                    builder.or("fromId", "like", "%" + emailAddress + "%");
                }
                selector.and(builder);
            }
            else {
                WhereBuilder builder = WhereBuilder.b("fromId", "like", "%"+ account +"%")
                                                   .or("ccIds", "like", "%"+ account +"%")
                                                   .or("toIds", "like", "%"+ account +"%")
                                                   .or("bccIds", "like", "%"+ account +"%");
                // Sorting by sendts here only affects the order of models inside each group, since
                // the groups themselves are sorted at the end.
                selector.and(builder).orderBy("sendts");
            }
            List<CMMessage> messages = selector.findAll();
            if(messages == null) newAttachmentModels = CommonUtils.emptyList();
            else {
                for (CMMessage e : messages) {
                    List<AttachmentModel> attachmentModels = new ArrayList<AttachmentModel>();
                    // Each id from the comma list is loaded with its own query, and ids without a
                    // row are skipped.
                    String[] ids = e.attachmentIds.split(",");
                    // Overwrites the message's date in memory with the formatted send time. That
                    // string is the grouping key, so messages formatted to the same text share one
                    // group.
                    e.date = DateUtils.formatAttachmentTimeStamp(e.sendts);
                    for (String id : ids) {
                        Selector<CMAttachment> selector1 = AppContext.getInstance().dbManager.selector(CMAttachment.class);
                        AttachmentModel model;
                        selector1.where("id", "=", id);
                        CMAttachment attachment = selector1.findFirst();
                        if (attachment == null) continue;
                        switch (type) {
                            case 1:
                                if (AttachmentUtil.isPhotos(attachment.contentType)) {
                                    model = new AttachmentModel();
                                    model.path = attachment.getLocalPath().getAbsolutePath();
                                    model.attachmentId = attachment.id;
                                    model.authToken = AccountCenter.getInstance().getAccountByMailbox(attachment.accountID).cmToken;
                                    model.thumbNail = attachment.thumbnailUrl;
                                    model.totalSize = attachment.size;
                                    model.formattedSize = FileUtils.formetFileSize(model.totalSize);
                                    model.title = attachment.name;
                                    if (e.from != null) {
                                        model.fromAvatar = e.from.picThumbnail;
                                        model.fromName = e.from.name;
                                    } else model.fromName = "Unknown Name";
                                    model.date = e.sendts;
                                    model.snippet = e.snippet;
                                    if(e.subject == null) model.subject = " ";
                                    else model.subject = e.subject;
                                    model.msgId = e.msgId;
                                    model.isPhoto = true;
                                    attachmentModels.add(model);
                                }
                                break;
                            case 2:
                                if (!AttachmentUtil.isPhotos(attachment.contentType)) {
                                    model = new AttachmentModel();
                                    model.path = attachment.getLocalPath().getAbsolutePath();
                                    model.title = attachment.name;
                                    model.attachmentId = attachment.id;
                                    // The suffix is taken from the attachment name and, together
                                    // with type 3, marks this as a file model rather than a photo.
                                    model.suffixType = FileUtils.getFileSuffix(model.title);
                                    model.type = 3;
                                    model.totalSize = attachment.size;
                                    model.authToken = AccountCenter.getInstance().getAccountByMailbox(attachment.accountID).cmToken;
                                    model.formattedSize = FileUtils.formetFileSize(model.totalSize);
                                    model.isPhoto = false;
                                    if (e.from != null) {
                                        model.fromAvatar = e.from.picThumbnail;
                                        model.fromName = e.from.name;
                                    } else model.fromName = "Unknown Name";
                                    model.date = e.sendts;
                                    model.snippet = e.snippet;
                                    if(e.subject == null) model.subject = " ";
                                    else model.subject = e.subject;
                                    model.msgId = e.msgId;
                                    attachmentModels.add(model);
                                }
                                break;
                        }
                    }
                    // Messages whose attachments were all filtered out or missing add no group. So
                    // no group is ever empty, and the get(0) below always has an element.
                    if(!attachmentModels.isEmpty()) {
                        if(myMap.containsKey(e.date)) {
                            myMap.get(e.date).addAll(attachmentModels);
                        }
                        else {
                            myMap.put(e.date,attachmentModels);
                        }
                    }
                }
                Set<String> keySet = myMap.keySet();
                Iterator<String> stringIterator = keySet.iterator();
                String key;
                while(stringIterator.hasNext()) {
                    key = stringIterator.next();
                    newAttachmentModels.add(new NewAttachmentModel(key,myMap.get(key),myMap.get(key).get(0).date));
                }
                Collections.sort(newAttachmentModels);
            }
        } catch (DbException e) {
            e.printStackTrace();
            newAttachmentModels = CommonUtils.emptyList();
        }
        return newAttachmentModels;
    }

    /**
     * Collects attachments from messages that the email address sent, or that the account sent
     * with the email address in cc, bcc or to. With an empty account, the sender test covers every
     * account's mailbox.
     */
    public static List<CMAttachment> getAttachmentsHistory(String account, String email) {
        List<CMAttachment> attachmentList = CommonUtils.emptyList();
        try {
            TableEntity<CMMessage> tableThread = AppContext.getInstance().dbManager.getTable(CMMessage.class);
            StringBuilder me = new StringBuilder();
            if(!TextUtils.isEmpty(account)) {
                // single quotes are doubled so values stay inside the SQL string literals
                me.append("(fromId='").append(account.replace("'", "''")).append("')");
            }
            else {
                List<CMAccount> list = AccountCenter.getInstance().getAccountList();
                me.append("(");
                for(int i=0; i<list.size(); i++) {
                    if(i > 0) me.append(" or ");
                    me.append("fromId='").append(String.valueOf(list.get(i).mailbox).replace("'", "''")).append("'");
                }
                me.append(")");
            }
            String sql = "select attachmentIds from "+tableThread.getName()+" where (fromId like ?) or ("+ me +" and ((ccIds like ?) or (bccIds like ?) or (toIds like ?)))";
            sql = sql.replace("?", "'%"+ String.valueOf(email).replace("'", "''") +"%'");
            Cursor cursor = AppContext.getInstance().dbManager.execQuery(new SqlInfo(sql));
            if (cursor != null) {
                try {
                    // A set merges ids shared by several messages, so each attachment is loaded
                    // once. The set's order, not message order, decides the result order.
                    Set<String> attIdList = new HashSet<>();
                    while (cursor.moveToNext()) {
                        String attIds = cursor.getString(0);
                        if(!TextUtils.isEmpty(attIds)) {
                            String[] att = attIds.split(",");
                            Collections.addAll(attIdList, att);
                        }
                    }
                    String[] attIds = new String[attIdList.size()];
                    attIdList.toArray(attIds);
                    attachmentList = AttachmentDao.getAttachmentByIds(attIds);
                    Iterator<CMAttachment> iterator = attachmentList.iterator();
                    while(iterator.hasNext()) {
                        CMAttachment attachment = iterator.next();
                        // Drops the same rows getAllAttachments excludes in SQL: a positive
                        // duration, or a name ending in .amr.
                        if(attachment.duration > 0 || attachment.name.endsWith(".amr")) {
                            iterator.remove();
                        }
                    }
                } catch (Throwable e) {
                    // Any failure while reading is wrapped, so the outer catch turns it into the
                    // empty list; the cursor is closed either way.
                    throw new DbException(e);
                } finally {
                    IOUtil.closeQuietly(cursor);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
            attachmentList = CommonUtils.emptyList();
        }
        return attachmentList;
    }

    /**
     * Deletes every attachment row whose accID equals account; a failure is only printed.
     */
    public static void clearAttachments(String account) {
        try {
            AppContext.getInstance().dbManager.delete(CMAttachment.class,
                    WhereBuilder.b("accID", "=", account));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
