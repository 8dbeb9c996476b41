/*
 * Converts fastjson objects from server responses into the app's contact, attachment and string
 * models. It also builds the device-detail JSON sent on device registration. The list helpers walk
 * JSON arrays in order and hand each element to a per-item converter. The attachment list can also
 * take local file paths from AttachmentDao by temporary ID.
 */
package com.belrador.letterchat.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.application.DeviceInfo;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.data.store.AttachmentDao;
import com.belrador.letterchat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ApiUtil {

    /**
     * Builds a StrangerContact from first_name, last_name and email, treating a missing has_avatar
     * as false. A non-empty avatar_url marks the contact as having a portrait and is used as its
     * thumbnail.
     */
    public static CMContact rawContact2Contact(JSONObject rawC) {
        Boolean has_avatar = rawC.getBoolean("has_avatar");//JSON中没有此字段时会返回空
        String avatarUrl = rawC.getString("avatar_url");

        StrangerContact cm = new StrangerContact(
                rawC.getString("first_name"),
                rawC.getString("last_name"),
                rawC.getString("email"),
                has_avatar != null ? has_avatar : false,
                null);

        if (!TextUtils.isEmpty(avatarUrl)) {
            cm.hasPortrait = true;
            cm.picThumbnail = avatarUrl;
        }
        return cm;
    }

    private static CMAttachment rawAttachment2CMAttachment(JSONObject att) {
        CMAttachment cmatt = new CMAttachment();
        cmatt.id = att.getString("attachment_id");
        cmatt.name = att.getString("title");
        cmatt.thumbnailUrl = att.getString("thumbnail_url");
        cmatt.contentType = att.getString("filetype");
        // Long.decode accepts decimal, hex with 0x or #, and leading-zero octal, so "010" gives 8;
        // a non-numeric size throws NumberFormatException.
        cmatt.size = Long.decode(att.getString("size"));
        // fastjson's primitive getters turn a missing is_inline or audio_len_in_sec into false or
        // 0.
        cmatt.is_inline = att.getBooleanValue("is_inline");
        cmatt.duration = att.getIntValue("audio_len_in_sec");

        return cmatt;
    }

    /**
     * device_model is always sent as an empty string.
     */
    static String getDeviceDetail() {
        JSONObject json = new JSONObject();
        json.put("imei", DeviceInfo.imei);
        json.put("mac", DeviceInfo.mac);
        json.put("platform", "Android");
        json.put("device_model", "");
        json.put("serial_number", DeviceInfo.serialNumber);
        json.put("os_version", android.os.Build.VERSION.RELEASE);
        return json.toJSONString();
    }

    /**
     * Returns null for a null array; otherwise returns a new list that may be shorter than the
     * array.
     */
    public static List<CMContact> jsonArrayToContactList(JSONArray arr) {
        if (arr == null)
            return null;

        List<CMContact> list = new ArrayList<>();

        for (int i = 0; i < arr.size(); i++) {
            JSONObject rc = arr.getJSONObject(i);

            if (TextUtils.isEmpty(rc.getString("email"))) {//过滤掉无email字段（也就没address）字段的联系人
                continue;
            }

            CMContact cm = ApiUtil.rawContact2Contact(rc);

            list.add(cm);
        }
        return list;
    }

    /**
     * Returns null for a null array. When tid is non-empty, each parsed attachment takes the local
     * path of a stored attachment with the same name for that temporary ID. If several local
     * entries share a name, the last one wins.
     */
    public static List<CMAttachment> jsonArrayToAttachmentList(JSONArray arr, String tid) {
        if (arr == null)
            return null;

        List<CMAttachment> list = new ArrayList<>();

        for (int i = 0; i < arr.size(); i++) {
            JSONObject att = arr.getJSONObject(i);

            CMAttachment cma = ApiUtil.rawAttachment2CMAttachment(att);

            list.add(cma);
        }

        if (!TextUtils.isEmpty(tid)) {
            List<CMAttachment> attsLocal = AttachmentDao.getAttachmentsByTempId(tid);
            if (attsLocal != null) {
                for (CMAttachment att : list) {
                    for (CMAttachment attLocal : attsLocal) {
                        if (att.name.equals(attLocal.name)) {
                            att.path = attLocal.path;
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Unlike the other list helpers, a null array yields CommonUtils.emptyList() instead of null.
     * Every element must be a String, or the cast throws ClassCastException.
     */
    public static List<String> jsonArrayToStringList(JSONArray arr) {
        if (arr == null)
            return CommonUtils.emptyList();

        List<String> list = new ArrayList<>();

        for (int i = 0; i < arr.size(); i++) {
            String s = (String) arr.get(i);
            list.add(s);
        }
        return list;
    }

    public static void strangerMakeId(String accountId, CMContact contact) {
        // Only stranger contacts are changed; owner is set to accountId before makeId is called.
        if (contact != null && contact.isStranger()) {
            contact.owner = accountId;
            ((StrangerContact) contact).makeId();
        }
    }
}
