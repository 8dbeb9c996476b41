/*
 * Shows a list of search results handed over in the launching Intent and, for email searches,
 * pages further results from the server. A start overload packs the list, a type, the keyword and,
 * for emails, a cursor into extras. initBundleExtra reads them back and picks the title, and
 * initData copies the list into emailList and hands that same list to a SearchResultAdapter.
 * Tapping the adapter's footer calls onLoadMore, which requests the next page with the stored
 * cursor, appends to emailList and resets the footer through stopLoading from the new cursor.
 */
package com.belrador.letterchat.ui.activities.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.MessageListApi;
import com.belrador.letterchat.api.SearchApi;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.utils.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class SearchResultActivity extends BaseActivity implements OnSearchResultClickListener {

    /**
     * Backing list shared with the adapter, which keeps this reference, so appending here and
     * calling notifyDataSetChanged is how new pages appear.
     */
    private List<ISearchResultModel> emailList = new ArrayList<>();
    private int type;  // 目前有两处使用，搜索联系人和搜索邮件
    private String cursor; //下一页的 cursor
    private String title;

    private String keyWord;
    /**
     * Initial results read from the intent; getSearchResult also checks it to decide whether the
     * footer switches to the loading state.
     */
    private List<ISearchResultModel> mListResult;
    private RecyclerView recyclerResult;
    private SearchResultAdapter mAdapter;


    /**
     * Email variant: cursor marks the next server page, and a null or empty cursor makes the
     * footer show no more data. The list travels as a Serializable extra, so its runtime type must
     * be serializable.
     */
    public static void start(Context context, String keyWord, List<CMSearchResultEmailModel> emailList, int type, String cursor) {
        Intent starter = new Intent(context, SearchResultActivity.class);
        starter.putExtra("result", (Serializable) emailList);
        starter.putExtra("type", type);
        starter.putExtra("cursor", cursor);
        starter.putExtra("keyword", keyWord);
        context.startActivity(starter);
    }

    /**
     * Contact variant: no cursor extra is set, so cursor reads back as null and stopLoading puts
     * the footer straight into the no-more state.
     */
    public static void start(Context context, String keyWord, List<ContactItemViewModel> contactList, int type) {
        Intent starter = new Intent(context, SearchResultActivity.class);
        starter.putExtra("result", (Serializable) contactList);
        starter.putExtra("type", type);
        starter.putExtra("keyword", keyWord);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    protected void initBundleExtra() {
        // Unchecked cast: the list holds either CMSearchResultEmailModel or ContactItemViewModel
        // items, both handled here as ISearchResultModel.
        mListResult = (List<ISearchResultModel>) getIntent().getSerializableExtra("result");
        cursor = getIntent().getStringExtra("cursor");
        // A missing type extra defaults to 0, so it gets the My Contacts title rather than the
        // default branch.
        type = getIntent().getIntExtra("type", 0);
        keyWord = getIntent().getStringExtra("keyword");
        switch (type) {
            case 0:
                title = "My Contacts";
                break;
            case 1:
                title = "Search result of " + keyWord;
                break;
            default:
                title = "Unknown Type";
                ToastUtils.showShortToast(this, "Missing Search Type");
                break;
        }
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        navBarView.setTitle(title);
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        recyclerResult = (RecyclerView) findViewById(R.id.activity_search_result_recyclerResult);
        recyclerResult.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // mListResult must not be null here, because addAll throws on null; an empty list with
        // paging on shows only the footer.
        emailList.addAll(mListResult);
        // Built once and reused if initData runs again; the adapter stores emailList itself rather
        // than a copy.
        if (mAdapter == null) {
            mAdapter = new SearchResultAdapter(this, emailList);
        }
        // Type 0 shows no footer row, and every other type gets the load-more footer as an extra
        // last item.
        if (type == 0) {
            mAdapter.setEnableLoadmore(false);
        } else {
            mAdapter.setEnableLoadmore(true);
        }
        mAdapter.setOnShowAllListener(this);
        // The footer offers load more only for a non-empty cursor, i.e. when the server has more.
        stopLoading();
        recyclerResult.setAdapter(mAdapter);
    }

    @Override
    public void onContactShowAll() {


    }

    @Override
    public void onEmailShowAll(String threadId, String subject) {

    }

    @Override
    public void onLoadMoreFromServer(int state) {

    }

    @Override
    public void onHistorySearch(int positon) {

    }

    @Override
    public void clearHistorySearch() {

    }

    @Override
    public void onLoadMore() {
        // Reached from the footer's click listener, which exists only while the footer is idle.
        getSearchResult(keyWord);
    }

    @Override
    public void onClickThreadDetail(int position, CMMessage message) {

    }

    private void getSearchResult(String keyword) {
        // The loading state also clears the footer's click listener, so a second tap cannot start
        // another request while this one runs.
        if (!ListUtils.isEmpty(mListResult)) {
            mAdapter.setLoaded(SearchResultAdapter.LOAD_MORE_STATE_LOADING);
        }
        // Asks for the next page of email matches for the keyword across the account's tokens,
        // passing the stored cursor so the server continues where the last page ended.
        SearchApi.searchEmails(AccountCenter.getInstance().getTokensListString(), keyword, null, false, cursor, null, false, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                JSONObject object = result.getResultJSONObject();
                // The cursor is replaced before the UI update runs, so the stopLoading below sees
                // the next page's cursor, and an absent or empty one ends paging.
                cursor = object.getString("cursor");
                if (object.containsKey("retrieved_emails")) {
                    final List<CMSearchResultEmailModel> tempList = result.parseArray(object.getJSONArray("retrieved_emails"), CMSearchResultEmailModel.class);
                    for (CMSearchResultEmailModel e : tempList) {
                        e.email_message.accountId = e.email;
                        // Exactly one non-empty label becomes the folder, with the FOLDER: prefix
                        // added if missing, e.g. Work becomes FOLDER:Work while FOLDER:Work stays
                        // as is. No labels, several labels or a blank one give All:.
                        if (e.email_message.labels != null && e.email_message.labels.size() == 1 && !TextUtils.isEmpty(e.email_message.labels.get(0))) {
                            String label = e.email_message.labels.get(0);
                            if (!label.startsWith("FOLDER:")) {
                                label = "FOLDER:" + label;
                            }
                            e.email_message.folder = label;
                        } else {
                            e.email_message.folder = "All:";
                        }
                        MessageListApi.setAttachmentsOwner(e.email, e.email_message);
                    }
                    // Appending and notifying run on the main thread, where the adapter's list and
                    // views must be changed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emailList.addAll(tempList);
                            mAdapter.notifyDataSetChanged();
                            stopLoading();
                        }
                    });
                } else {
                    // No result array: nothing is appended, but the footer still leaves the
                    // loading state.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                // On failure the cursor is unchanged, so a non-empty cursor returns the footer to
                // idle and the user can tap to retry.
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
     * A null or empty cursor means no more pages, and anything else re-enables load more. Called
     * after the first bind and after every request ends.
     */
    public void stopLoading() {
        if (TextUtils.isEmpty(cursor)) {
            mAdapter.setLoaded(SearchResultAdapter.LOAD_MORE_STATE_NO_MORE);
        } else {
            mAdapter.setLoaded(SearchResultAdapter.LOAD_MORE_STATE_IDLE);
        }
    }


}
