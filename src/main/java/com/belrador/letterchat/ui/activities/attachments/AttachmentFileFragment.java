/*
 * Shows an account's non-photo attachments as one list, optionally limited to one address. Locally
 * stored entries from AttachmentManager come first, and server pages fetched through AttachmentApi
 * are appended after them. setData loads the local entries, then either starts a first server
 * fetch (when nothing is local) or attaches a "load more" footer; the first fetch and each footer
 * tap call getFromServer with the saved paging cursor. Every response is checked against
 * requestGeneration, so changeAccount can reset the list while older requests are still in flight.
 * The fragment is built through getInstance, and init must run before changeAccount, which reuses
 * the adapter and list that setData created.
 */
package com.belrador.letterchat.ui.activities.attachments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.ui.BaseFragment;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.AttachmentApi;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.attachments.model.ServerAttachmentModel;
import com.belrador.letterchat.ui.activities.attachments.view.AttachmentEmptyView;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.ListUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vic.common.network.HttpCall;
import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class AttachmentFileFragment extends BaseFragment {

    private ListView mListView;//列表
    /**
     * Inflated lazily by getFooterView and null until then; the three setFooterView* methods do
     * nothing while it is null.
     */
    private View footerView;//加载更多
    private TextView txtLoadMoreInfo;
    private ProgressBar progressBar;
    private AttachmentEmptyView emptyView;
    //数据
    private AttachmentAdapter mAdapter;
    /**
     * Every row known for the current account: local entries from getFileData plus converted
     * server results, created on first use by getFileList.
     */
    private List<AttachmentModel> fileList = null;
    /**
     * The same list object AttachmentManager.getFileList returned, which the manager clears and
     * refills on its next getFileList call; server rows whose attachment_id matches an entry here
     * are dropped as duplicates.
     */
    private List<AttachmentModel> localFileList = null;
    //参数<sender,chachedToken,cursor>
    private String tokens;//账号
     /**
      * From the arguments; empty means all attachments of the account, and it also selects which
      * end-of-paging rule getFromServer applies.
      */
     private String emailAddress;//邮箱Sender
     /**
      * Not read from the arguments, so it stays null until changeAccount sets it; passed to
      * AttachmentManager for the local lookup.
      */
     private String accountID;//账号
    /**
     * Paging cursor for the next request; null asks for the first page, and changeAccount resets
     * it.
     */
    private String cursor = null;
    /**
     * Bumped by changeAccount; each request captures the value when it starts and its callbacks do
     * nothing once it differs, e.g. a request starts at 2, the account switches (now 3), and the
     * late response is ignored.
     */
    private int requestGeneration = 0;//当前账号的请求批次
    //临时list
    private List<ServerAttachmentModel> serverTempFileList = new ArrayList<>();
    private List<ServerAttachmentModel> repeatTempFileList;//临时存放本地重复数据
    private List<AttachmentModel> localTempFileList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_attachment_file;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {

            emptyView = (AttachmentEmptyView) parentView.findViewById(R.id.fragment_attachment_file_emptyView);
            mListView = (ListView) parentView.findViewById(R.id.fragment_attachment_file_listview);
            // The ListView shows the empty view whenever the adapter has no rows.
            mListView.setEmptyView(emptyView);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        tokens = getArguments().getString("tokens");
        emailAddress = getArguments().getString("email_address");
        setData();
    }
    /**
     * 获取和处理本地文件数据
     */
    private void getFileData() {
        //本地文件数据
        localFileList = AttachmentManager.getInstance().getFileList(accountID, emailAddress);
        // Appends rather than replaces, so a reload must clear fileList first, as changeAccount
        // does.
        getFileList().addAll(localFileList);
    }


    private List<AttachmentModel> getFileList() {
        if(fileList == null){
            fileList = new ArrayList<>();
        }
        return fileList;
    }


    /**
     * 设置数据
     */
    private void setData() {
        getFileData();
        mAdapter = new AttachmentAdapter(getActivity());
        // No local rows: show the empty view with progress and fetch the first page at once; the
        // footer is not attached on this path, so it appears only after a response brings rows.
        if (ListUtils.isEmpty(fileList)) {
            emptyView.showStrokeButtonLoadMore(getResources().getString(R.string.load_more_from_server), new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            emptyView.showProgress();
            getFromServer();
        } else {
            // The adapter is detached while adding the footer because older ListView versions
            // accept footers only before setAdapter; the parent check keeps it from being added
            // twice.
            if (getFooterView().getParent() == null) {
                mListView.setAdapter(null);
                mListView.addFooterView(getFooterView());
            }
        }
        mListView.setAdapter(mAdapter);
        mAdapter.setItems(fileList);
    }


    /**
     * Switches account: the generation bump turns responses still in flight for the old account
     * into no-ops, the list, adapter and footer are reset, and setData reloads local rows or
     * starts a fresh fetch from a null cursor. fileList and mAdapter are dereferenced, so init
     * must have run.
     */
    public void changeAccount(String accountID, String tokens) {
        this.accountID = accountID;
        this.tokens = tokens;
        cursor = null;
        requestGeneration++;
        fileList.clear();
        this.mAdapter.clearAll();
        if (mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(footerView);
        }
        setData();
        // Clears any loading or no-more-data state left on the footer from the previous account.
        setFooterViewEnable();

    }

    //获取实例
    public static AttachmentFileFragment getInstance(String tokens, String someEmailAddress) {
        AttachmentFileFragment mInstance = new AttachmentFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tokens", tokens);
        bundle.putString("email_address", someEmailAddress);
        mInstance.setArguments(bundle);
        return mInstance;
    }

    /**
     * 脚布局是否可用
     */
    private void setFooterViewEnable() {
        if (footerView != null) {
            CommonUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    footerView.setEnabled(true);
                    txtLoadMoreInfo.setTextColor(getResources()
                            .getColor(R.color.color_a));
                    txtLoadMoreInfo.setText(getResources().getText(R.string.LOAD_MORE));
                }
            });
        }
    }

    /**
     * End state: the footer is disabled and shows "no more data", so taps no longer fetch.
     */
    private void setFooterViewNoMoreData() {
        if (footerView != null) {
            CommonUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    footerView.setEnabled(false);
                    txtLoadMoreInfo.setTextColor(getResources()
                            .getColor(R.color.color_g1));
                    txtLoadMoreInfo.setText(getResources().getText(R.string.no_more_data));

                }
            });
        }
    }

    /**
     * 底部脚布局不可用
     */
    private void setFooterViewUnEnable() {
        if (footerView != null) {
            progressBar.setVisibility(View.VISIBLE);
            txtLoadMoreInfo.setText(getResources().getText(R.string.Loading));
            txtLoadMoreInfo.setBackgroundResource(R.color.color_w);
            txtLoadMoreInfo.setTextColor(getResources().getColor(R.color.color_g1));
            footerView.setEnabled(false);
        }
    }

    /**
     * 获取服务器数据
     */
    private void getFromServer() {
        // The footer is disabled first so a tap cannot start a second request for the same cursor
        // while this one runs.
        setFooterViewUnEnable();
        // Snapshot of the generation; each callback below compares against it before touching
        // shared state.
        final int generation = requestGeneration;
        AttachmentApi.getAttachmentList(tokens, "file", emailAddress, null, cursor, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // Stops if the fragment is no longer attached or the account changed after the
                // request started.
                if (AttachmentFileFragment.this.isAdded() && generation == requestGeneration) {
                    final JSONObject object = result.getResultJSONObject();
                    if (object.containsKey("attachments")) {
                        serverTempFileList = result.parseArray(object.getJSONArray("attachments"), ServerAttachmentModel.class);
                        //去除本地重复数据
                        for (ServerAttachmentModel e : serverTempFileList) {
                            for (AttachmentModel localE : localFileList) {
                                if (localE.attachmentId.equals(e.attachment_id)) {
                                    if (repeatTempFileList == null) {
                                        repeatTempFileList = new ArrayList<>();
                                    }
                                    repeatTempFileList.add(e);
                                }
                            }
                        }
                        if (repeatTempFileList != null && repeatTempFileList.size() > 0) {
                            for (ServerAttachmentModel e : repeatTempFileList) {
                                serverTempFileList.remove(e);
                            }
                            repeatTempFileList.clear();
                            repeatTempFileList = null;
                        }
                        // The remaining rows are converted with the token of the account that owns
                        // e.owner_email, added to fileList on the callback thread and queued in
                        // localTempFileList for the adapter.
                        for (ServerAttachmentModel e : serverTempFileList) {
                            AttachmentModel temp = new AttachmentModel(e);
                            temp.authToken = AccountCenter.getInstance().getAccountByMailbox(e.owner_email).cmToken;
                            localTempFileList.add(temp);
                            getFileList().add(temp);
                        }
                        // The adapter update re-checks the generation, since the account can
                        // change between posting and running; the scratch lists are cleared either
                        // way so the next response starts empty.
                        CommonUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (generation == requestGeneration) {
                                    mAdapter.addItems(localTempFileList);
                                }
                                localTempFileList.clear();
                                serverTempFileList.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    // Runs even when the response has no attachments key, so the cursor still
                    // advances; the choice between empty view and footer depends on the merged
                    // fileList.
                    if (ListUtils.isEmpty(fileList)) {
                        CommonUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (generation != requestGeneration) return;
                                emptyView.showEmpty(getString(R.string.empty_file));
                                //防止数据相同，无限从服务器拉取
                                if (TextUtils.isEmpty(emailAddress)) {
                                    // && binds tighter than ||, so this reads empty(new) || (new
                                    // equals cursor && cursor not empty); on the first page
                                    // (cursor null) only an empty new cursor ends paging.
                                    if (TextUtils.isEmpty(object.getString("cursor")) || object.getString("cursor").equals(cursor) && !TextUtils.isEmpty(cursor)) {
                                        setFooterViewNoMoreData();
                                    } else {
                                        cursor = object.getString("cursor");
                                        setFooterViewEnable();
                                    }
                                } else {
                                    if (TextUtils.isEmpty(object.getString("cursor"))) {
                                        setFooterViewNoMoreData();
                                    } else {
                                        cursor = object.getString("cursor");
                                        setFooterViewEnable();
                                    }
                                }
                            }
                        });


                    } else {
                        CommonUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (generation != requestGeneration) return;
                                // Rows exist: the footer is attached the first time, detaching the
                                // adapter around addFooterView as in setData.
                                if (getFooterView().getParent() == null) {
                                    mListView.setAdapter(null);
                                    mListView.addFooterView(getFooterView());
                                    mListView.setAdapter(mAdapter);
                                }
                                //防止数据相同，无限从服务器拉取
                                if (TextUtils.isEmpty(emailAddress)) {
                                    if (TextUtils.isEmpty(object.getString("cursor")) || object.getString("cursor").equals(cursor) && !TextUtils.isEmpty(cursor)) {
                                        setFooterViewNoMoreData();
                                    } else {
                                        cursor = object.getString("cursor");
                                        setFooterViewEnable();
                                    }
                                } else {
                                    if (TextUtils.isEmpty(object.getString("cursor"))) {
                                        setFooterViewNoMoreData();
                                    } else {
                                        cursor = object.getString("cursor");
                                        setFooterViewEnable();
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                if (AttachmentFileFragment.this.isAdded() && generation == requestGeneration) {
                    // The cursor is unchanged on failure, so re-enabling the footer lets a tap
                    // retry the same page.
                    setFooterViewEnable();
                }
            }
        });
    }


    /**
     * Download state of one file: status holds one of the four STATE_ constants and starts at
     * STATE_NO_START; httpCall is the running request, if any.
     */
    protected static class FileItemState implements Serializable{
        static final int STATE_NO_START = 0;
        static final int STATE_FINISHED = 1;
        static final int STATE_IN_PROGRESS = 2;
        static final int STATE_FAILED = 3;

        int status = STATE_NO_START;
        HttpCall httpCall;
        AttachmentModel item;
        int percent = 0;
        long currentSize;
        int FILE_TYPE;
    }

    @Override
    public void onDetach() {
        // Before detaching, each entry with a live request is cancelled, the file at item.path is
        // deleted if it exists, and httpCall is nulled so it is not cancelled twice.
        if(mAdapter != null && !ListUtils.isEmpty(mAdapter.getMList())){
            for(int i=0;i<mAdapter.getMList().size();i++){
                if(mAdapter.getMList().get(i).httpCall!=null){
                    mAdapter.getMList().get(i).httpCall.cancel();
                    File file = new File(mAdapter.getMList().get(i).item.path);
                    if(file.exists()){
                        file.delete();
                    }
                    mAdapter.getMList().get(i).httpCall = null;
                }
            }
        }
        super.onDetach();
    }

    private View getFooterView() {
        if (footerView == null) {
            // Inflated once with a null parent because the ListView attaches it as a footer; the
            // progress bar and text cached below are what the footer setters change.
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_thread_loadmore, null);
             progressBar = (ProgressBar) footerView.findViewById(R.id.view_thread_loadMore_progressBar);
             txtLoadMoreInfo = (TextView) footerView.findViewById(R.id.view_thread_loadMore_txt);

            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Loads the next page using the saved cursor.
                    getFromServer();
                }
            });
        }
        return footerView;
    }


}
