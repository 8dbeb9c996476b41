/*
 * Builds attachment requests and sends them through ServiceApi: file downloads through an
 * HttpFileListener, paged attachment listings and favorite toggling. Listings without a contact go
 * to the attachment-list endpoint with a JSON request body. Listings for a contact are handed to
 * SearchApi.
 */
package com.belrador.letterchat.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.UrlContainer;

import vic.common.network.HttpCall;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpFileListener;
import vic.common.network.listener.HttpListener;

public class AttachmentApi {

    /**
     * Page size sent as max_count in each list request.
     */
    private static final int MAX_ATTACHMENT_COUNT = 20;

    //搜索附件类型
    public static final String SEARCH_CONDITION_TYPE_FAVORITE = "favorite_attachment";
    /**
     * Further attachmentType values for getAttachmentList.
     */
    public static final String SEARCH_CONDITION_TYPE_IMAGE = "image";
    public static final String SEARCH_CONDITION_TYPE_FILE = "file";

    /**
     * Posts the token and attachment ID and returns the request's HttpCall.
     */
    public static HttpCall downloadAttachment(String attid, String token, HttpFileListener listener) {
        RequestParams params = RequestParams.createPostRequestParams(UrlContainer.ATTACHMENT_DOWNLOAD);
        params.put("token", token);
        params.put("attid", attid);
        return ServiceApi.getInstance().doHttpRequest(params, listener);
    }

    /**
     * Downloads any URL with a plain GET, without adding a token.
     */
    public static HttpCall downloadNormalUrl(String url, HttpFileListener listener) {
        RequestParams params = RequestParams.createGetRequestParams(url);
        return ServiceApi.getInstance().doHttpRequest(params, listener);
    }

    /**
     * tokens is sent unchanged as one parameter, and a null cursor becomes an empty string. from
     * is stored in paramBundle instead of being added with put.
     */
    public static void getAttachmentList(String tokens, String attachmentType, String contact, String from, String cursor, HttpListener listener) {
        if (TextUtils.isEmpty(contact)) {//非联系人，走attachment通道
            JSONObject json = new JSONObject();
            json.put("attachment_type", attachmentType);
            json.put("cursor", cursor == null ? "" : cursor);
            json.put("max_count", MAX_ATTACHMENT_COUNT);

            RequestParams params = RequestParams.createPostRequestParams(UrlContainer.ATTACHMENT_LIST);
            params.put("tokens", tokens);
            params.put("request", json.toJSONString());
            params.paramBundle.putString("from", from);
            ServiceApi.getInstance().doHttpRequest(params, listener);
        } else {//联系人，走search通道
            // The contact is wrapped in a one-element array for the search call.
            SearchApi.searchAttachmentByContact(tokens, new String[]{contact}, attachmentType, from, cursor, listener);
        }
    }

    /**
     * Same two paths as getAttachmentList, but the listing asks for only_favorite. The contact
     * search uses the favorite type and passes no from value.
     */
    public static void getFavoriteAttachmentList(String tokens, String contact, String cursor, HttpListener listener) {
        if (TextUtils.isEmpty(contact)) {
            JSONObject json = new JSONObject();
            json.put("only_favorite", true);
            json.put("cursor", cursor == null ? "" : cursor);
            json.put("max_count", MAX_ATTACHMENT_COUNT);

            RequestParams params = RequestParams.createPostRequestParams(UrlContainer.ATTACHMENT_LIST);
            params.put("tokens", tokens);
            params.put("request", json.toJSONString());
            ServiceApi.getInstance().doHttpRequest(params, listener);
        } else {
            SearchApi.searchAttachmentByContact(tokens, new String[]{contact}, SEARCH_CONDITION_TYPE_FAVORITE, null, cursor, listener);
        }
    }

    /**
     * isFavorite is the current state: true sends is_favorite=false and false sends true, so each
     * call flips it.
     */
    public static void addOrRemoveFavoriteAttachment(String cmToken, String attachmentId, boolean isFavorite, HttpListener listener) {
        RequestParams params = RequestParams.createPostRequestParams(UrlContainer.FAVORITE);
        params.put("token", cmToken);
        params.put("attachment_id", attachmentId);
        if (isFavorite) {
            params.put("is_favorite", "false");
        } else {
            params.put("is_favorite", "true");
        }
        ServiceApi.getInstance().doHttpRequest(params, listener);
    }
}
