/*
 * Lists the emails of one thread that match a search keyword, fetched page by page from the search
 * service. start passes the keyword, search type, subject and thread id; the subject becomes the
 * title and initData issues the first request. Each response updates the shared cursor, which the
 * next request sends back, and appends its results to emailList, which the adapter is built on.
 * stopLoading then switches between the empty view and the list and sets the adapter's load state
 * from whether a cursor remains.
 */
package com.belrador.letterchat.ui.activities.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.MessageListApi;
import com.belrador.letterchat.api.SearchApi;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.ui.activities.attachments.view.AttachmentEmptyView;
import com.belrador.letterchat.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class NestEmailResultActivity extends BaseActivity implements OnSearchResultClickListener {

    private AttachmentEmptyView emptyView;
    private RecyclerView recyclerResult;

    private List<ISearchResultModel> emailList = new ArrayList<>();
    private NestEmailResultAdapter mAdapter;
    /**
     * Paging token from the last response. It is null on the first request, and stopLoading treats
     * an empty value as the end of results.
     */
    private String cursor;
    private String keyWord;
    private String threadId;
    private String subject;
    /**
     * When it is 0 the adapter is created with load-more disabled; any other value enables it.
     */
    private int type;
    private String title;

    public static void start(Context context, String keyWord, int searchType, String subject, String threadId) {
        Intent starter = new Intent(context, NestEmailResultActivity.class);
        starter.putExtra("type", searchType);
        starter.putExtra("keyword", keyWord);
        starter.putExtra("subject", subject);
        starter.putExtra("threadId", threadId);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    protected void initBundleExtra() {
        type = getIntent().getIntExtra("type", 0);
        keyWord = getIntent().getStringExtra("keyword");
        threadId = getIntent().getStringExtra("threadId");
        subject = getIntent().getStringExtra("subject");

        this.title = subject;
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        navBarView.setTitle(title);
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        emptyView = (AttachmentEmptyView) findViewById(R.id.activity_search_result_emptyView);
        recyclerResult = (RecyclerView) findViewById(R.id.activity_search_result_recyclerResult);
        recyclerResult.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getSearchResult(keyWord);
    }

    @Override
    public void onContactShowAll() {

    }

    @Override
    public void onEmailShowAll(String threadId, String subject) {

    }

    @Override
    public void onLoadMoreFromServer(int count) {

    }

    @Override
    public void onHistorySearch(int position) {

    }

    @Override
    public void clearHistorySearch() {

    }

    /**
     * Reached through the listener registered on the adapter. It sends the same keyword again, and
     * the stored cursor continues where the last response ended.
     */
    @Override
    public void onLoadMore() {
        getSearchResult(keyWord);
    }

    @Override
    public void onClickThreadDetail(int position, CMMessage model) {

    }

    /**
     * Fetches one page and appends it. The first request shows progress in the empty view; later
     * requests put the adapter into load state 1 instead.
     */
    private void getSearchResult(String keyword) {
        if (!ListUtils.isEmpty(emailList)) {
            if (mAdapter != null) {
                mAdapter.setLoaded(1);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showProgress();
        }
        SearchApi.searchEmails(AccountCenter.getInstance().getTokensListString(), keyword, null, false, cursor, threadId, false, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                JSONObject object = result.getResultJSONObject();
                // The cursor is stored before the results are checked, so even a response without
                // retrieved_emails moves paging forward or ends it.
                cursor = object.getString("cursor");
                if (object.containsKey("retrieved_emails")) {
                    final List<CMSearchResultEmailModel> tempList = result.parseArray(object.getJSONArray("retrieved_emails"), CMSearchResultEmailModel.class);
                    for (final CMSearchResultEmailModel emailResultModel : tempList) {
                        emailResultModel.email_message.accountId = emailResultModel.email;
                        // A single non-empty label becomes the folder, with the prefix added when
                        // needed: Inbox turns into FOLDER:Inbox while FOLDER:Work is kept. No
                        // labels, several labels or one empty label give All:.
                        if (emailResultModel.email_message.labels != null && emailResultModel.email_message.labels.size() == 1 && !TextUtils.isEmpty(emailResultModel.email_message.labels.get(0))) {
                            String folder = emailResultModel.email_message.labels.get(0);
                            if (!folder.startsWith("FOLDER:")) {
                                folder = "FOLDER:" + folder;
                            }
                            emailResultModel.email_message.folder = folder;
                        } else {
                            emailResultModel.email_message.folder = "All:";
                        }
                        MessageListApi.setAttachmentsOwner(emailResultModel.email, emailResultModel.email_message);
                    }

                    // emailList and the adapter are changed only inside runOnUiThread, so list
                    // data and views are updated on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emailList.addAll(tempList);
                            // The adapter is built on the first successful page and reused
                            // afterwards; later pages only call notifyDataSetChanged.
                            if (mAdapter == null) {
                                mAdapter = new NestEmailResultAdapter(NestEmailResultActivity.this, emailList);
                                if (type == 0)
                                    mAdapter.setEnableLoadmore(false);
                                else
                                    mAdapter.setEnableLoadmore(true);
                                mAdapter.setOnShowAllListener(NestEmailResultActivity.this);
                                mAdapter.setLoaded(0);
                                recyclerResult.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            stopLoading();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int responseCode, String result, HttpResponse response, RequestParams requestParams) {
                // A failed request still goes through stopLoading, so the screen leaves its
                // loading display and shows No Data if nothing has arrived yet.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                    }
                });
            }
        });
    }

    /**
     * Shows No Data while emailList is empty and shows the list otherwise. The adapter gets state
     * 2 once the cursor is null or empty, and state 0 while a cursor remains.
     */
    public void stopLoading() {
        if (emailList.isEmpty()) {
            emptyView.showEmpty("No Data.");
            emptyView.setVisibility(View.VISIBLE);
            recyclerResult.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerResult.setVisibility(View.VISIBLE);
        }
        if (mAdapter != null) {
            if (TextUtils.isEmpty(cursor)) {
                mAdapter.setLoaded(2);
            } else {
                mAdapter.setLoaded(0);
            }
        }
    }
}
