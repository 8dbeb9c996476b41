/*
 * Wraps the contact and group endpoints: it builds POST requests carrying account tokens, sends
 * them through ServiceApi, and merges parsed replies into ContactCenter or GroupCenter.
 * Incremental fetches send the stored per-mailbox timestamp and save the server's new one on
 * success. Contact writes all go through addOrUpdateContact, which sends a payload grouped by each
 * owner's token and keeps the sent list in the request bundle, so ContactsHttpListener can reset
 * state and drop local placeholder contacts. Phone contacts are grouped by source account before
 * upload.
 */
package com.belrador.letterchat.api;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.center.GroupCenter;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMContactGroup;
import com.belrador.letterchat.data.CompoundContact;
import com.belrador.letterchat.model.PhoneContact;
import com.belrador.letterchat.utils.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class ContactApi {


    public static void fetchContacts(final CMAccount account) {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlContainer.CONTACTS);
        // Only changes after this stored timestamp are requested; the success handler advances it
        // from "current_timestamp".
        long updateTs = AppContext.getInstance().accountSetting.getContactsUpdateTs(account.mailbox);
        params.put("timestamp", String.valueOf(updateTs));
        params.put("token", account.cmToken);
        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                JSONObject object = result.getResultJSONObject();
                if (object.containsKey("current_timestamp")) {
                    long updateTs = object.getLong("current_timestamp");
                    AppContext.getInstance().accountSetting.setContactsUpdateTs(account.mailbox, updateTs);
                }
                if (object.containsKey("contacts")) {
                    // Both "contacts" and "recent_contacts" are tagged with this mailbox and
                    // merged the same way; empty lists are skipped.
                    List<CMContact> list = result.parseArray(object.getString("contacts"), CMContact.class);
                    if (list.size() > 0) {
                        setOwner(list);
                        ContactCenter.getInstance().addContacts(list);
                    }
                }

                if(object.containsKey("recent_contacts")){
                    List<CMContact> list = result.parseArray(object.getString("recent_contacts"), CMContact.class);
                    if(list.size()>0){
                        setOwner(list);
                        ContactCenter.getInstance().addContacts(list);
                    }
                }

            }

            // The id is the MD5 of email followed by owner, the same formula used in
            // createNewContacts and ContactsHttpListener, so a contact under one mailbox always
            // maps to one id.
            public void setOwner(List<CMContact> list) {
                for (CMContact contact : list) {
                    contact.owner = account.mailbox;
                    contact.id = MD5Util.encode(contact.email + contact.owner);
                }
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                Log.e("ContactApi", "message:" + message);
            }
        });
    }


    /**
     * Builds one copy of the contact per account, flagged newContact with modify 1, marks them
     * state 1, then sends them. The copies are returned at once, before the server replies.
     */
    public static List<CMContact> createNewContacts(List<CMAccount> accounts, CMContact contact) {
        List<CMContact> contacts = new ArrayList<>();
        for (int i = 0; i < accounts.size(); i++) {
            CMContact contact1 = new CMContact();
            contact1.firstName = contact.firstName;
            contact1.lastName = contact.lastName;
            contact1.email = contact.email;
            contact1.setPhones(contact.phones);
            contact1.newContact = true;
            contact1.modify = 1;
            contact1.owner = accounts.get(i).mailbox;
            contact1.id = MD5Util.encode(contact1.email + contact1.owner); // id 包含所属账户, 多个账户添加同一联系人时 id 各不相同
            contacts.add(contact1);
        }
        ContactCenter.getInstance().setState(contacts, 1);
        addOrUpdateContact(contacts);
        return contacts;
    }


    public static void updateContacts(List<CMContact> cmContacts) {
        ContactCenter.getInstance().setState(cmContacts, 1);
        addOrUpdateContact(cmContacts);

    }


    public static void updateContact(CMContact contact){
        List<CMContact> contactList = new ArrayList<>();
        // A plain contact is sent as itself and a compound one as its member contacts; otherwise
        // an empty list is sent. Unlike updateContacts, no state 1 is set first.
        if (contact.isContact()) {
            contactList.add(contact);
        } else if (contact.isCompound()) {
            CompoundContact compoundContact = (CompoundContact) contact;
            contactList.addAll(compoundContact.getContacts());
        }
        addOrUpdateContact(contactList);
    }



    /**
     * Builds one JSON object keyed by account token, each value an array of contact objects;
     * contacts whose owner matches no account are left out. Contacts c1 and c2 owned by mailbox A
     * and c3 by B give {tokenA:[c1,c2], tokenB:[c3]}.
     */
    private static String getUpdateContactPayloadData(List<CMContact> contactList) {
        JSONObject rootObject = new JSONObject();
        for (CMContact contact : contactList) {
            CMAccount account = AccountCenter.getInstance().getAccountByMailbox(contact.owner);
            if (account != null) {
                JSONObject object = new JSONObject();
                // Email is lowercased and empty names become "", so the server always receives
                // strings for these fields.
                object.put("email", contact.email.toLowerCase());
                object.put("is_available", false);
                object.put("first_name", TextUtils.isEmpty(contact.firstName) ? "" : contact.firstName);
                object.put("last_name", TextUtils.isEmpty(contact.lastName) ? "" : contact.lastName);
                object.put("phones", contact.phones);
                if (!TextUtils.isEmpty(contact.checksum)) {
                    object.put("checksum", contact.checksum);
                }
                object.put("is_star", contact.starred);
                object.put("is_available", contact.available);

                // The first contact for a token creates its array; later ones append to it.
                if (rootObject.containsKey(account.cmToken)) {
                    JSONArray jsonArray = rootObject.getJSONArray(account.cmToken);
                    jsonArray.add(object);
                } else {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.add(object);
                    rootObject.put(account.cmToken, jsonArray);
                }
            }
        }

        return rootObject.toString();
    }


    public static void addOrUpdateContact(List<CMContact> contactList) {
        addOrUpdateContact(contactList, new ContactsHttpListener());
    }

    public static void addOrUpdateContact(List<CMContact> contact, ContactsHttpListener listener) {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlContainer.PUT_CONTACT);

        // With no accounts nothing is sent and the listener is never called. The request token
        // comes from the current account, or the first account when none is current, while the
        // payload carries each owner's own token.
        if (AccountCenter.getInstance().hasAccount()) {
            CMAccount account = AccountCenter.getInstance().getCurrentAccount();
            if (account == null) {
                account = AccountCenter.getInstance().getAccountList().get(0);
            }
            params.put("token", account.cmToken);
            params.put("payloads", getUpdateContactPayloadData(contact));
            // A copy of the list rides in the bundle under "list" so the listener can read back
            // exactly what was sent.
            params.paramBundle.putSerializable("list", new ArrayList<>(contact));
            ServiceApi.getInstance().doHttpRequest(params, listener);
        }
    }

    /**
     * Default listener for contact writes. On success the sent contacts go back to state 0. Each
     * contact the server returns gets its id recomputed, any local newContact placeholder with the
     * same email and owner is removed, and the returned contacts are also set to state 0. Invalid
     * data is then deleted and a broadcast sent. Failure does nothing, so sent contacts keep state
     * 1.
     */
    public static class ContactsHttpListener implements HttpListener {

        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            List<CMContact> contacts = (List<CMContact>) params.paramBundle.getSerializable("list");
            ContactCenter.getInstance().setState(contacts, 0);
            JSONObject object = result.getResultJSONObject();
            if (object.containsKey("contacts")) {
                List<CMContact> contactList = result.parseArray(object.getString("contacts"), CMContact.class);
                for (CMContact cmContact : contactList) {
                    cmContact.id = MD5Util.encode(cmContact.email + cmContact.owner);
                    CMContact contact = ContactCenter.getInstance().getNewContact(cmContact.email, cmContact.owner);
                    if (contact != null && contact.newContact) {
                        ContactCenter.getInstance().removeContact(contact, false);
                    }
                }
                ContactCenter.getInstance().setState(contactList, 0);
            }

            ContactCenter.getInstance().deleteInvalidData();
            AppContext.getBroadcast().sendBroadcast("ACTION_CONTACT", 1048578);
        }

        @Override
        public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
        }
    }






    public static void fetchGroups(final CMAccount account) {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlContainer.GROUPS);
        // Same incremental scheme as fetchContacts, except the reply's new timestamp is read from
        // "update_ts".
        long updateTs = AppContext.getInstance().accountSetting.getGroupsUpdateTs(account.mailbox);
        params.put("timestamp", String.valueOf(updateTs));
        params.put("token", account.cmToken);
        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                JSONObject object = result.getResultJSONObject();
                if (object.containsKey("update_ts")) {
                    long updateTs = object.getLong("update_ts");
                    AppContext.getInstance().accountSetting.setGroupsUpdateTs(account.mailbox, updateTs);
                }
                if (object.containsKey("groups")) {
                    List<CMContactGroup> list = result.parseArray(object.getString("groups"), CMContactGroup.class);
                    if (list.size() > 0) {
                        setOwner(list);
                        GroupCenter.getInstance().addGroups(list);
                    }
                }
            }

            // Groups get only the owner set; their ids are kept as the server sent them.
            public void setOwner(List<CMContactGroup> list) {
                for (CMContactGroup contact : list) {
                    contact.owner = account.mailbox;
                }
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
            }
        });
    }


    /**
     * groupid and name are sent only when non-empty. On success the returned group is owned by
     * this account and stored. The edit broadcast goes out even when the reply has no "group", and
     * failure sends a broadcast with a different code.
     */
    public static void putGroup(final CMAccount account, CMContactGroup group) {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlContainer.GROUP_PUT);

        params.put("token", account.cmToken);
        if (!TextUtils.isEmpty(group.id)) {
            params.put("groupid", group.id);
        }
        if (!TextUtils.isEmpty(group.name)) {
            params.put("name", group.name);
        }
        params.put("emails", group.members);
        params.put("is_star", String.valueOf(group.starred));

        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                JSONObject object = result.getResultJSONObject();
                if (object.containsKey("group")) {
                    CMContactGroup group = result.parse(object.getString("group"), CMContactGroup.class);
                    setOwner(group);
                    GroupCenter.getInstance().addGroup(group);
                }
                AppContext.getBroadcast().sendBroadcast("ACTION_GROUP_EDIT", 1048580);
            }

            public void setOwner(CMContactGroup group) {
                group.owner = account.mailbox;
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                AppContext.getBroadcast().sendBroadcast("ACTION_GROUP_EDIT", 1048581);
            }
        });
    }


    public static void deleteGroup(final CMContactGroup group) {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlContainer.GROUP_DELETE);

        // The token comes from the account that owns the group, not from the current account.
        params.put("token", AccountCenter.getInstance().getAccountByMailbox(group.owner).cmToken);
        params.put("groupid", group.id);

        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // The local group is removed only after the server confirms the delete.
                GroupCenter.getInstance().removeGroup(group);
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                AppContext.getBroadcast().sendBroadcast("ACTION_GROUP_EDIT", 1048581);
            }
        });
    }


    /**
     * Groups phone contacts by accountName, with null treated as "", and records the first
     * member's accountType as the source. Contacts with accountName "a@g", "a@g", null give two
     * models, "a@g" and "". The token comes from the current account, or the first account when
     * none is current. An empty input returns before any request.
     */
    public static void uploadPhoneContacts(List<PhoneContact> phoneContactList) {
        RequestParams params = RequestParams.createPostRequestParams(UrlContainer.CONTACTS_PHONE);
        CMAccount account = AccountCenter.getInstance().getCurrentAccount();
        if (account == null) account = AccountCenter.getInstance().getAccountList().get(0);
        List<PhoneContactModel> list = new ArrayList<>();
        HashMap<String, PhoneContactModel> phoneContactModelHashMap = new HashMap<>();
        String deviceId = AppContext.getInstance().commonSetting.getDeviceID();
        //分组
        for (PhoneContact phoneContact : phoneContactList) {
            String sourceId = phoneContact.accountName;
            String source = phoneContact.accountType;
            if (sourceId == null) sourceId = "";
            // Contacts with this account name are grouped under the device ID with source "device"
            // instead of their own account type.
            if ("vnd.sec.contact.phone".equals(sourceId)) {
                sourceId = deviceId; // 紧紧防止下三星的坑
                source = "device";
            }
            if (phoneContactModelHashMap.containsKey(sourceId)) {
                PhoneContactModel model = phoneContactModelHashMap.get(sourceId);
                model.list.add(phoneContact);
            } else {
                PhoneContactModel model = new PhoneContactModel();
                model.source = source;
                model.source_id = sourceId;
                // A new model has no list yet, so this check always creates one.
                if (model.list == null) model.list = new ArrayList<>();
                model.list.add(phoneContact);
                phoneContactModelHashMap.put(sourceId, model);
            }
        }

        // Taken from a HashMap, so the order of groups in the payload is unspecified.
        list.addAll(phoneContactModelHashMap.values());

        if (list.isEmpty()) {
            Log.e("ContactApi", "uploadPhoneContacts lis is empty");
            return;
        }

        String payLoads = JSON.toJSONString(list);
        params.put("token", account.cmToken);
        params.put("payloads", payLoads);
        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                Log.i("ContactApi", "uploadPhoneContacts > onSucceed()");
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                Log.i("ContactApi", "uploadPhoneContacts > onFailure()");
            }
        });
    }

    /**
     * fastjson serializes through the public getters, so each payload entry has the keys source,
     * source_id and list.
     */
    public static class PhoneContactModel {
        String source;
        String source_id;
        List<PhoneContact> list;

        public String getSource() {
            return source;
        }

        public String getSource_id() {
            return source_id;
        }

        public List<PhoneContact> getList() {
            return list;
        }
    }


}
