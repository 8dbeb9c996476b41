/*
 * Drives a combined search screen: an empty query shows saved history keywords, and a non-empty
 * one runs a local contact search through SearchSupport alongside a paged server email search
 * through SearchApi. search() clears all result lists and the three completion flags. It then
 * starts the local search at once and debounces the server call through the handler. Each result
 * callback checks that its keyword still matches keyWord before storing anything, so answers for
 * an older query are dropped. fillData() rebuilds mList from whichever flags are set, and
 * stopLoading() settles the spinner, empty view and load-more footer after each server reply.
 * init() must run after createView(), because it needs the recycler view and creates the adapter
 * and SearchSupport that search() relies on.
 */
package com.belrador.letterchat.ui.activities.search;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.ui.BaseFragment;
import com.common.lib.utils.ToastUtils;
import com.common.widgets.emptyview.EmptyView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.MessageListApi;
import com.belrador.letterchat.api.SearchApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.center.GroupCenter;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.activities.contact.search.KeyboardSearchListener;
import com.belrador.letterchat.ui.activities.contact.search.SearchSupport;
import com.belrador.letterchat.ui.activities.contact.search.ViewModelConvertUtil;
import com.belrador.letterchat.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

/**
 * Hosts the search result list; a host screen hears about history taps and list touches through
 * onSearchHistoryListener.
 */
public class SearchFragment extends BaseFragment {

    public void setHistoryWordListener(onSearchHistoryListener listener) {
        mHistoryWordListener = listener;
    }

    /**
     * The touch listener checks for null, but onHistorySearch calls it directly, so a host must
     * set it before history rows are tapped.
     */
    private onSearchHistoryListener mHistoryWordListener;

    private ProgressBar progressBar;

    private EmptyView emptyView;
    /**
     * Single list backing the adapter; it is cleared and refilled in place so the adapter built in
     * init keeps seeing the same instance.
     */
    private List<ISearchResultModel> mList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SearchRecyclerAdapter mAdapter;
    /**
     * Runs on the main thread after every server reply, success or failure. It hides the spinner
     * and shows the empty view if nothing was rendered. It also tells the footer whether another
     * page exists: 2 once the server has returned an empty cursor, 0 while a cursor remains.
     */
    public void stopLoading(){
        if (progressBar.getVisibility()==View.VISIBLE){
                progressBar.setVisibility(View.GONE);
        }
        if (mList.isEmpty()) {
            emptyView.setEmpty(R.drawable.icon_empty_view_search, getString(R.string.empty_search));
            emptyView.showEmpty();
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(cursor)) {
            mAdapter.setLoadMoreState(2);
        } else {
            mAdapter.setLoadMoreState(0);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        progressBar= (ProgressBar) parentView.findViewById(R.id.fragment_search_progress);
        progressBar.setIndeterminate(true);
        // Tints the indeterminate spinner with a multiply filter on its drawable.
        progressBar.getIndeterminateDrawable().setColorFilter(0xFF4792FF,
                PorterDuff.Mode.MULTIPLY);
        emptyView= (EmptyView) parentView.findViewById(R.id.fragment_search_emptyView);

        recyclerView=(RecyclerView)parentView.findViewById(R.id.fragment_search_recycler_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnTouchListener(recyclerViewTouchListener);

    }

    private List<SearchResultHistoryModel> mListKeyWord;

    /**
     * Reloads the stored keywords on every call and sets hasKeyWordFinish, which makes fillData
     * take the history branch until search() clears the flag.
     */
    public void getSearchHistory() {
        mListKeyWord = AppContext.getInstance().commonSetting.getSearchHistoryKeyword();
        hasKeyWordFinish = true;
        fillData();
    }

    @Override
    public void init(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (mAdapter == null) {
            mAdapter = new SearchRecyclerAdapter(getActivity(), mList);
            mAdapter.setOnShowAllListener(searchResultClickListener);
        }
        recyclerView.setAdapter(mAdapter);

        // The loader thread holds only a weak reference, so it never keeps SearchSupport alive by
        // itself.
        searchSupport = new SearchSupport();
        getSearchHistory();
        searchSupportThread = new SearchSupportThread( searchSupport );
        searchSupportThread.start();
        searchSupport.setListener(listener);
    }

    /**
     * search() leaves the cursor as it is, so a new query starts at the server's first page only
     * when this is called before it; onLoadMore depends on the kept cursor to fetch the next page.
     */
    public void resetSessionKey() {
        cursor = null;
    }

    /**
     * Background loader that converts contacts and groups and merges them, contacts first, into
     * the source list for the local search, keeping that work off the main thread.
     */
    private static class SearchSupportThread extends Thread {
        SearchSupportThread( SearchSupport searchSupport ){
            searchSupportWeakReference = new WeakReference<>( searchSupport );
        }

        private WeakReference<SearchSupport> searchSupportWeakReference;

        @Override
        public void run() {
            super.run();
            List<ContactItemViewModel> contactlist = ViewModelConvertUtil.convert( ContactCenter.getInstance().getContactList() );
            List<ContactItemViewModel> grouplist = ViewModelConvertUtil.convert( GroupCenter.getInstance().getList() );
            List<ContactItemViewModel> sourceList = new ArrayList<>();
            sourceList.addAll( contactlist );
            sourceList.addAll( grouplist );
            searchSupportWeakReference.get().setSourceList(sourceList);
        }
    }

    /**
     * Parsed page of the latest server reply; it is filled in the network callback and read later
     * in the main-thread runnable.
     */
    private List<CMSearchResultEmailModel>tempList;
    private String keyWord;

    /**
     * Receives local search results and moves the work to the main thread. Rows with modelType 0
     * are kept only when content equals the current keyWord, so results of a superseded query are
     * ignored. Setting hasDBFinish is what lets fillData show anything for a query.
     */
    private KeyboardSearchListener listener = new KeyboardSearchListener() {
        @Override
        public void onSearchResult(final List<ContactItemViewModel> data, boolean noResult, final String content) {
            CommonUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    AnalyticsManager.getInstance().postEvent("search.all_search", 2);
                    if (!TextUtils.isEmpty(content) && content.equals(keyWord)) {
                        for (ContactItemViewModel e : data) {
                            if (e.modelType == 0) {

                                contactList.add(e);
                            }
                        }
                        hasDBFinish = true;
                        fillData();
                    }
                }
            });
        }
    };
    private List<CMSearchResultEmailModel> emailList = new ArrayList<>();
    private List<ContactItemViewModel> contactList = new ArrayList<>();
    /**
     * Completion flags for history, server emails and local contacts; search() resets all three,
     * and fillData picks its layout from them.
     */
    private boolean hasKeyWordFinish = false;
    private boolean hasEmailFinish = false;
    private boolean hasDBFinish = false;

    private SearchSupportThread searchSupportThread;
    private SearchSupport searchSupport;

    // server paging cursor; empty means there is nothing more to load
    private String cursor = null;

    /**
     * Message 10 is the debounced server search. It reads keyWord when it fires rather than when
     * it was posted, so only the latest text is sent. The spinner appears only while nothing is
     * listed yet.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    if (mList.isEmpty()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }else if(progressBar.getVisibility()==View.VISIBLE){
                        progressBar.setVisibility(View.GONE);
                    }
                    getSearchResult(keyWord);
                    break;
            }
        }
    };

    public void search(String keyWord) {
        search(keyWord, true);
    }

    /**
     * Every call clears earlier results first. With a keyword, any pending message 10 is removed
     * before a new one is posted, so several characters typed within one second send a single
     * server request. Passing isDelaySearch as false skips the wait, as for a tapped history
     * entry. An empty or null keyword shows the history list instead.
     */
    public void search(String keyWord, boolean isDelaySearch) {
        this.keyWord = keyWord;
        hasKeyWordFinish = false;
        hasDBFinish = false;
        hasEmailFinish = false;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        contactList.clear();
        emailList.clear();
        if(mAdapter!=null){
            mAdapter.setCanLoadMore(false);
        }
        if (!TextUtils.isEmpty(keyWord)) {
            searchSupport.search(keyWord);
            handler.removeMessages(10);
            if (isDelaySearch)
                handler.sendEmptyMessageDelayed(10, 1000);
            else
                handler.sendEmptyMessage(10);

        } else {
            //展示列表
            getSearchHistory();
        }
    }

    private OnSearchResultClickListener searchResultClickListener = new OnSearchResultClickListener() {
        @Override
        public void onContactShowAll() {
            // Opens the full contact list for the current keyword, since the inline section shows
            // at most three contacts.
            SearchResultActivity.start(getActivity(), keyWord, contactList, 0);
        }

        /**
         * 暂不处理
         */
        @Override
        public void onEmailShowAll( String threadId, String subject) {
        }

        @Override
        public void onHistorySearch(int position) {
            // Position indexes mList directly, where the history label sits at index 0 ahead of
            // the keywords.
            SearchResultHistoryModel word = (SearchResultHistoryModel) mList.get(position);
            mHistoryWordListener.onHistoryClick(word.keyword);
            search(word.keyword, false);
        }

        @Override
        public void clearHistorySearch() {
            //更新UI

            AppContext.getInstance().commonSetting.clearSearchHistoryKeyWord();
            mList.clear();
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadMore() {

            // Uses the cursor saved from the previous reply; that reply is appended to emailList,
            // so pages accumulate.
            getSearchResult(keyWord);
        }

        /**
         * 暂不处理
         */
        @Override
        public void onClickThreadDetail( int position,  CMMessage threadItem) {

        }

        @Override
        public void onLoadMoreFromServer(int state) {
        }
    };


    /**
     * Rebuilds mList from scratch, and history takes priority: while hasKeyWordFinish is set, no
     * search results are shown. Otherwise nothing appears until hasDBFinish is set. Emails that
     * arrive earlier wait in emailList and are shown together with the contacts once the local
     * results land.
     */
    private void fillData() {

        if (hasKeyWordFinish) {
            mList.clear();
            if (mListKeyWord != null) {
                mList.add(new SearchResultLabelModel(3));
                mList.addAll(mListKeyWord);
            }

            mAdapter.notifyDataSetChanged();

        } else if (hasDBFinish) {
            mList.clear();
            if (contactList.size() > 0) {
                mList.add(new SearchResultLabelModel(6, "My contacts"));

                // Example: 5 matching contacts give a label, the first 3 contacts and a "SHOW ALL"
                // row. 2 contacts give a label, both contacts and a row with no text.
                if (contactList.size() > 3) {

                    mList.addAll(contactList.subList(0, 3));
                    mList.add(new SearchResultLabelModel(7, "SHOW ALL", 10));
                } else {
                    mList.addAll(contactList);
                    mList.add(new SearchResultLabelModel(7, null, 10));

                }

            }
            if (hasEmailFinish && emailList != null && emailList.size() > 0) {
                mList.add(new SearchResultLabelModel(6, "Message History"));
                mList.addAll(emailList);
                // Loading more is enabled only when at least one email is listed.
                mAdapter.setCanLoadMore(true);
            }
            mAdapter.notifyDataSetChanged();
            if (mList.isEmpty()) {
                //是否显示空页面
                emptyView.setEmpty(R.drawable.icon_empty_view_search, getString(R.string.empty_search));
                emptyView.showEmpty();
            } else {
                emptyView.setVisibility(View.GONE);
                emptyView.hideView();
            }
        } else if (hasDBFinish && hasEmailFinish && (emailList != null && emailList.size() > 0)) {
            mList.add(new SearchResultLabelModel(6, "Message History"));
            mList.addAll(emailList);
            mAdapter.setCanLoadMore(true);

        mAdapter.notifyDataSetChanged();
        if (mList.isEmpty()) {
            //是否显示空页面
                emptyView.setEmpty(R.drawable.icon_empty_view_search, getString(R.string.empty_search));
                emptyView.showEmpty();
            } else {
                emptyView.setVisibility(View.GONE);
                emptyView.hideView();
            }

        }
    }

    /**
     * Sends the keyword together with the account tokens and the saved cursor. The reply is parsed
     * in the callback and applied to the list on the main thread.
     */
    public void getSearchResult(final String keyword) {
        emptyView.hideView();
        AnalyticsManager.getInstance().postEvent("search.all_search", 1);
        SearchApi.searchEmails(AccountCenter.getInstance().getTokensListString(), keyword, null, false, cursor, null, false, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // The fragment may have been detached while the request ran, and the later steps
                // use getActivity and string resources.
                if(!isAdded()){
                    return;
                }
                JSONObject object = result.getResultJSONObject();
                cursor = object.getString("cursor");
                if (object.containsKey("retrieved_emails")) {
                    tempList=result.parseArray( object.getJSONArray("retrieved_emails"), CMSearchResultEmailModel.class);
                    for (CMSearchResultEmailModel e : tempList) {
                        e.email_message.accountId = e.email;

                        // Example: a single label "Inbox" becomes folder "FOLDER:Inbox" and
                        // "FOLDER:Work" stays as it is. No labels, several labels or one empty
                        // label give "All:".
                        if (e.email_message.labels != null && e.email_message.labels.size() == 1 && !TextUtils.isEmpty(e.email_message.labels.get(0))) {
                            String label = e.email_message.labels.get(0);
                            if (!label.startsWith("FOLDER:"))
                                label = "FOLDER:" + label;
                            e.email_message.folder = label;
                        } else {
                            e.email_message.folder = "All:";
                        }
                        MessageListApi.setAttachmentsOwner( e.email,  e.email_message );
                    }
                    CommonUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the page if a new keyword has been typed since the request was
                            // sent, so stale emails never join the new results.
                            if (!TextUtils.equals(keyword, keyWord)) {
                                return;
                            }
                            hasEmailFinish = true;
                            // Appends rather than replaces, so load-more pages go below earlier
                            // ones; only search() empties emailList.
                            emailList.addAll(tempList);
                            fillData();
                            stopLoading();
                        }
                    });
                } else {
                    // With no email array the flag is set but fillData is not called, so only
                    // stopLoading updates the screen.
                    hasEmailFinish = true;
                    CommonUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, final String message, HttpResponse result, RequestParams params) {
                if(!isAdded()){
                    return;
                }
                // Marks the email side finished so the footer and empty view can settle, and shows
                // the server's message as a toast.
                hasEmailFinish = true;
                CommonUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(getActivity(), message);
                        stopLoading();
                    }
                });


            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases SearchSupport's worker when the fragment is destroyed.
        if (searchSupport != null) {
            searchSupport.releaseThread();
        }
    }

    private View.OnTouchListener recyclerViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(mHistoryWordListener!=null){
                mHistoryWordListener.onTouchRecyclerView();
            }
            // Returning false lets the recycler view still handle the gesture; the host is only
            // notified of the touch.
            return false;
        }
    };
    public interface onSearchHistoryListener {
        void onHistoryClick(String s);
        void onTouchRecyclerView();
    }

    public static SearchFragment getInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }



}
