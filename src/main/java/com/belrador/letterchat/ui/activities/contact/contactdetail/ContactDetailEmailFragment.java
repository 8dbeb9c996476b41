/*
 * Lists a contact's emails, first from messages stored on the device and then from paged server
 * search results that are merged in. init loads the local messages for the contact in the
 * arguments; if there are none, it shows a progress state and calls getSearchResult at once.
 * getSearchResult sends the saved cursor to SearchApi and sets each returned message's account and
 * folder. It drops results whose msgId matches a local one, then on the main thread appends, sorts
 * and refreshes the adapter. Later pages are requested through the adapter's load-more callbacks,
 * directly or through handler message 10.
 */
package com.belrador.letterchat.ui.activities.contact.contactdetail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.ui.BaseFragment;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.MessageListApi;
import com.belrador.letterchat.api.SearchApi;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.ui.activities.attachments.view.AttachmentEmptyView;
import com.belrador.letterchat.ui.activities.search.CMSearchResultEmailModel;
import com.belrador.letterchat.ui.activities.search.ISearchResultModel;
import com.belrador.letterchat.ui.activities.search.OnSearchResultClickListener;
import com.belrador.letterchat.ui.activities.search.SearchResultAdapter;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class ContactDetailEmailFragment extends BaseFragment implements OnSearchResultClickListener {

    private AttachmentEmptyView emptyView;
    private RecyclerView recyclerView;
    private SearchResultAdapter mAdapter;
    /**
     * Backing list shared with SearchResultAdapter. It holds both local and server models, so
     * every change is followed by notifyDataSetChanged and stopLoading on the main thread.
     */
    private List<ISearchResultModel> mList = new ArrayList<>();

    /**
     * Paging token from the last successful response; null for the first request. An empty value
     * after a response means no further page, and the footer state becomes 2.
     */
    private String cursor = null;

    /**
     * Addresses sent to searchEmails as the filter; read from the "emails" argument.
     */
    private String[] emailsAddress;

    @Override
    public void onContactShowAll() {
    }

    @Override
    public void onEmailShowAll(String mimetype, String query) {
    }

    /**
     * Only dropDown 1 triggers a fetch, and it goes through the handler so getSearchResult runs on
     * a later pass of the handler's looper rather than inside the adapter callback.
     */
    @Override
    public void onLoadMoreFromServer(int dropDown) {
        if (dropDown == 1) {
            handler.sendEmptyMessage(10);
        }
    }

    @Override
    public void onHistorySearch(int what) {
    }

    @Override
    public void clearHistorySearch() {
    }

    /**
     * Switches between the empty view and the list based only on whether mList has items; every
     * server response ends here, on success and on failure.
     */
    public void stopLoading() {
        if (mList.isEmpty()) {
            emptyView.showEmpty("No Data.");
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore() {
        // Fetches the next page straight away, using the current cursor.
        getSearchResult(null);
    }

    @Override
    public void onClickThreadDetail(int position, CMMessage cmMessage) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recent_email;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View mainView, Bundle savedInstanceState) {
        emptyView = (AttachmentEmptyView) mainView.findViewById(R.id.fragment_recent_email_emptyView);
        recyclerView = (RecyclerView) mainView.findViewById(R.id.fragment_recent_email_recycler_result);
        // Arguments are read without a null check, so the fragment must be created through
        // getInstance.
        emailsAddress = getArguments().getStringArray("emails");
        cmContact = (CMContact) getArguments().getSerializable("contact");
    }

    @Override
    public void init(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is built once and wraps mList, so later list changes only need a notify, not
        // a new adapter.
        if (mAdapter == null) {
            mAdapter = new SearchResultAdapter(getActivity(), mList);
            mAdapter.setOnShowAllListener(this);
        }
        recyclerView.setAdapter(mAdapter);
        // Local messages are sorted by CMMessage's own ordering and kept in localEmails, which is
        // later used to remove server duplicates.
        List<CMMessage> list = MessageDao.searchRecentEmails(cmContact);
        Collections.sort(list);
        for (CMMessage cmMessage : list) {
            localEmails.add(new CMSearchResultEmailModel(cmMessage));
        }
        mList.addAll(localEmails);

        // With nothing stored locally, the page shows a progress state and requests the first
        // server page itself.
        if (mList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showStrokeButtonLoadMore(getResources().getString(R.string.load_more_from_server), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            emptyView.showProgress();
            getSearchResult(null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Contact from the "contact" argument; it selects the local messages in init.
     */
    private CMContact cmContact;

    /**
     * Packs the address filter, a load-more flag and the contact into the arguments that
     * createView reads back.
     */
    public static ContactDetailEmailFragment getInstance(String[] email, boolean supportLoadMore, CMContact cmContact) {
        ContactDetailEmailFragment fragment = new ContactDetailEmailFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("emails", email);
        bundle.putBoolean("support_loadmore", supportLoadMore);
        bundle.putSerializable("contact", cmContact);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Wrapped local messages; server results with the same msgId are not added again.
     */
    private List<CMSearchResultEmailModel> localEmails = new ArrayList<>();

    public void getSearchResult(String mimeType) {

        // Footer state 1 is set before the request only when rows already exist; the callbacks
        // later set 0 or 2.
        if (!ListUtils.isEmpty(mList)) {
            mAdapter.setLoaded(1);
        }

        SearchApi.searchEmails(AccountCenter.getInstance().getTokensListString(),
                mimeType, emailsAddress, false, cursor, null, false,
                new HttpListener() {
                    @Override
                    public void onSucceed(HttpResponse hr, RequestParams params) {
                        // A response that arrives after the fragment is detached is dropped,
                        // including its cursor.
                        if (isAdded()) {
                            JSONObject json = hr.getResultJSONObject();
                            // The cursor is stored before the "retrieved_emails" check, so a page
                            // without emails still advances paging.
                            cursor = json.getString("cursor");
                            if (json.containsKey("retrieved_emails")) {
                                final List<CMSearchResultEmailModel> tempList = hr.parseArray(json.getJSONArray("retrieved_emails"), CMSearchResultEmailModel.class);
                                for (CMSearchResultEmailModel model : tempList) {
                                    // Folder rule: exactly one non-empty label becomes the folder,
                                    // with "FOLDER:" added if missing. For example, ["INBOX"]
                                    // gives "FOLDER:INBOX" and ["FOLDER:Work"] stays as is; no
                                    // labels, two labels or an empty label give "All:".
                                    model.email_message.accountId = model.email;
                                    String f = "All:";
                                    if (model.email_message.labels != null && model.email_message.labels.size() == 1 && !TextUtils.isEmpty(model.email_message.labels.get(0))) {
                                        f = model.email_message.labels.get(0);
                                        if (!f.startsWith("FOLDER:")) {
                                            f = "FOLDER:" + f;
                                        }
                                    }
                                    model.email_message.folder = f;
                                    MessageListApi.setAttachmentsOwner(model.email, model.email_message);

                                }
                                // Compares every server model with every local one by msgId, so a
                                // server msgId must not be null. Matches are collected first and
                                // removed afterwards, so tempList is not changed while it is being
                                // iterated.
                                for (CMSearchResultEmailModel m : tempList) {
                                    for (CMSearchResultEmailModel s : localEmails) {
                                        if (m.email_message.msgId.equals(s.email_message.msgId)) {
                                            sameList.add(m);
                                        }
                                    }
                                }

                                for (CMSearchResultEmailModel m : sameList) {
                                    tempList.remove(m);
                                }
                                // List changes are posted to the main thread because the adapter
                                // reads mList there.
                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mList.addAll(tempList);
                                        // Sorting the whole list orders server results and local
                                        // ones together.
                                        Collections.sort(mList);
                                        mAdapter.notifyDataSetChanged();
                                        stopLoading();
                                    }
                                });
                            } else {
                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopLoading();
                                    }
                                });
                            }
                            // Footer state comes from the new cursor: empty gives 2 and non-empty
                            // gives 0. An empty list leaves the footer untouched.
                            CommonUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.isEmpty(cursor)) {

                                        if ((mList != null) && mList.size() > 0) {
                                            mAdapter.setLoaded(2);
                                        }
                                    } else {
                                        if ((mList != null) && mList.size() > 0) {
                                            mAdapter.setLoaded(0);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg, HttpResponse hr, RequestParams params) {
                        // isAdded is checked again inside the posted task, because the fragment
                        // can be detached between posting and running.
                        if (isAdded()) {
                            CommonUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {

                                        // Resetting to state 0 after a failure leaves the footer
                                        // in the state used when more pages may follow.
                                        if ((mList != null) && mList.size() > 0) {
                                            mAdapter.setLoaded(0);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        ToastUtils.showShortToast(getActivity(), errorMsg);
                                        stopLoading();
                                    }
                                }
                            });
                        }
                    }

                });
    }

    /**
     * Message 10 is the only one handled; it requests the next page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    getSearchResult(null);
                    break;
            }
        }
    };

    /**
     * msgIds matched against local emails; filled and read in getSearchResult.
     */
    private List<CMSearchResultEmailModel> sameList = new ArrayList<>();
}
