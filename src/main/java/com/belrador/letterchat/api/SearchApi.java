/*
 * Builds paged mail search requests and routes each public call to one of three server query
 * types: word search, contact browsing, or words within contacts. Every path ends in the private
 * search method, which fills one POST to the search URL and hands the caller's listener to
 * ServiceApi. Results and errors therefore come back only through that listener.
 */
package com.belrador.letterchat.api;

import android.support.annotation.StringDef;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.UrlContainer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class SearchApi {
    static final int TYPE_EMAILS_BY_WORD = 0;         //word search
    static final int TYPE_EMAILS_BY_CONTACTS = 1;     //contacts browsing
    static final int TYPE_EMAILS_BY_WORD_AND_CONTACTS = 2;    //contacts text search
    /**
     * Fixed page length, sent as "size" with every search; further pages are requested through the
     * cursor id.
     */
    static final int PAGE_SIZE = 10;
    public static final String SEARCH_CONDITION_TYPE_FLAG = "flag";

    /**
     * Lint-only constraint: parameters marked SearchConditionType should receive "flag". Because
     * of source retention, nothing of it remains at runtime.
     */
    @StringDef( {SEARCH_CONDITION_TYPE_FLAG })

    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchConditionType {}

    private static void search(String token, int queryType, String query, String emails[], @SearchConditionType String searchCondition, String from, String id, String threadId, boolean groupThread, HttpListener listener){
        RequestParams requestParams = new RequestParams();
        requestParams.setHttpMethod(RequestParams.HttpMethod.POST);
        requestParams.setUrl(UrlContainer.SEARCH);
        requestParams.put("query_type", String.valueOf(queryType));
        if(emails != null && emails.length != 0) {
            requestParams.put("emails", JSON.toJSONString(emails));
        }
        if(!TextUtils.isEmpty(query)) {
            requestParams.put("query_str", query);
        }
        if(!TextUtils.isEmpty(id)){
            requestParams.put("cursor", id);
        }
        if(!TextUtils.isEmpty(searchCondition)){
            requestParams.put("query_condition", searchCondition);
        }
        requestParams.put("size", String.valueOf(PAGE_SIZE));
        requestParams.put("tokens", token);
        if (!TextUtils.isEmpty(threadId)) {
            requestParams.put("thread_id", threadId);
        }
        // group_by_thread is always sent, as "true" or "false".
        requestParams.put("group_by_thread", groupThread + "");
        // from is stored in the param bundle rather than put as a field, and the listener can read
        // it back through params.
        requestParams.paramBundle.putString("from", from);
        ServiceApi.getInstance().doHttpRequest(requestParams, listener);
    }

    private static void searchEmailsByWordAndContact(String token, String emails[], String query, String id, HttpListener listener){
        search(token, TYPE_EMAILS_BY_WORD_AND_CONTACTS, query, emails, null, null, id, null, false, listener);
    }

    private static void searchEmailsByContact(String token, String emails[], String id, HttpListener listener){
        search(token, TYPE_EMAILS_BY_CONTACTS, null, emails, null, null, id, null, false, listener);
    }

    private static void searchEmailsByWord(String token, String query, String id, String threadId, boolean groupThread, HttpListener listener){
        search(token, TYPE_EMAILS_BY_WORD, query, null, null, null, id, threadId, groupThread, listener);
    }

    private static void searchEmailByContactAndFlaged(String token, String emails[], String type, String id, HttpListener listener){
        search(token, TYPE_EMAILS_BY_CONTACTS, null, emails, type, null, id, null, false, listener);
    }
    /**
     * Chooses the query type from the inputs. No emails means word search, the only path that uses
     * threadId and groupThread. Emails with an empty query browse those contacts, narrowed by the
     * flag condition when query_flag is true. Emails plus a query search for the words within
     * them; for example, one email and the query "invoice" select type 2.
     */
    public static void searchEmails(String token, String query, String emails[], boolean query_flag, String id, String threadId, boolean groupThread, HttpListener listener){
        if(emails == null || emails.length == 0){
            searchEmailsByWord(token, query, id, threadId, groupThread, listener);
        } else if(TextUtils.isEmpty(query)){
            if(query_flag){
                searchEmailByContactAndFlaged(token, emails, SEARCH_CONDITION_TYPE_FLAG, id, listener);
            } else {
                searchEmailsByContact(token, emails, id, listener);
            }
        } else {
            searchEmailsByWordAndContact(token, emails, query, id, listener);
        }
    }

    /**
     * Reuses contact browsing, with fileType as the query condition and the caller's from value
     * stored for the listener.
     */
    public static void searchAttachmentByContact(String token, String emails[], @SearchConditionType String fileType, String from,String id, HttpListener listener){
        search(token, TYPE_EMAILS_BY_CONTACTS, null, emails, fileType, from,id, null, false, listener);
    }
}
