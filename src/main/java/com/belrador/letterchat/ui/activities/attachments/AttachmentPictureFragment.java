/*
 * Shows image attachments in a grid. It starts with those AttachmentManager returns locally for
 * the account and address, then appends pages fetched from the server with a cursor. init reads
 * the address and tokens that getInstance stored in the arguments, then calls setData, which loads
 * the local list and binds the adapter. setData then either asks the server for the first page,
 * when nothing is local, or adds a load-more footer. Each server page drops entries that match a
 * local one by id, converts the rest, appends them to picList and refreshes the adapter. The
 * response's cursor then decides whether the footer offers more or shows no more data.
 */
package com.belrador.letterchat.ui.activities.attachments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.belrador.letterchat.ui.activities.attachments.view.GridViewWithHeaderAndFooter;
import com.belrador.letterchat.ui.activities.photobrowser.ImageBrowserActivity;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class AttachmentPictureFragment extends BaseFragment {

    private GridViewWithHeaderAndFooter gridPic;
    private AttachmentEmptyView emptyView;
    /**
     * Holds everything shown: local entries first, then server pages in arrival order. It is given
     * to the adapter and to the image browser, so a grid position indexes it directly.
     */
    private ArrayList<AttachmentModel> picList = null;
    /**
     * Local entries from the last getPicData call, used to drop server entries with the same
     * attachment id.
     */
    private List<AttachmentModel> localPicList = null;
    private String someOneAddress = null;
    private String tokens = null;
    /**
     * Paging token from the last server response. Null requests the first page; changeAccount
     * resets it to null.
     */
    private String cursor = null;
    private AttachmentPicAdapter mAdapter;
    private View footerView;
    private ProgressBar progressBar;
    private TextView txtLoadMoreInfo;
    /**
     * Per-response work lists, each set back to null once a page is merged.
     */
    private List<ServerAttachmentModel> serverTempFileList;
    private List<ServerAttachmentModel> repeatTempFileList;
    private List<AttachmentModel> localTempFileList;
    /**
     * Set only by changeAccount, and passed to the local lookup in getPicData.
     */
    private String accountID;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_attachment_picture;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        emptyView = (AttachmentEmptyView) parentView.findViewById(R.id.fragment_attachment_picture_emptyView);
        gridPic = (GridViewWithHeaderAndFooter) parentView.findViewById(R.id.fragment_attachment_picture_grid_pic);
        gridPic.setEmptyView(emptyView);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        someOneAddress = getArguments().getString("email_address");
        tokens = getArguments().getString("tokens");
        setData();
    }

    private void setData() {
        // Local images go into picList before the adapter is filled, so the first display needs no
        // server call.
        getPicData();
        mAdapter = new AttachmentPicAdapter(getActivity());
        gridPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(ImageBrowserActivity
                        .launchIntent(getActivity(), picList, position, false));
            }
        });
        mAdapter.setItems(picList);
        // With no local images, the empty view shows progress while the first server page is
        // requested.
        if (ListUtils.isEmpty(picList)) {
            emptyView.showStrokeButtonLoadMore(getResources().getString(R.string.load_more_from_server), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            emptyView.showProgress();
            getFromServer();
        } else {
            // A null parent means the footer is not yet in the grid, so repeated setData calls add
            // it only once. The adapter is cleared before the footer is added and set again below.
            if (getFooterView().getParent() == null) {
                gridPic.setAdapter(null);
                gridPic.addFooterView(getFooterView());
            }
        }
        gridPic.setAdapter(mAdapter);
    }


    private void getPicData() {
        // Appends the whole local result to picList, creating the list first if needed.
        localPicList = AttachmentManager.getInstance().getPicList(accountID, someOneAddress);
        getPicList().addAll(localPicList);
    }

    private List<AttachmentModel> getPicList() {
        if (picList == null) {
            picList = new ArrayList<>();
        }
        return picList;
    }

    /**
     * Resets the cursor and list so the next request starts at the first page for the new account,
     * then rebuilds through setData and re-enables the footer. It calls clear on picList, which
     * exists only after setData has run once, so init must already have run.
     */
    public void changeAccount(String accountID, String tokens) {
        this.accountID = accountID;
        this.tokens = tokens;
        cursor = null;
        picList.clear();
        setData();
        setFooterViewEnable();
    }

    public static AttachmentPictureFragment getInstance(String tokens, String someoneEmailAddress) {
        AttachmentPictureFragment mInstance = new AttachmentPictureFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email_address", someoneEmailAddress);
        bundle.putString("tokens", tokens);
        mInstance.setArguments(bundle);
        return mInstance;
    }

    /**
     * Idle state: the spinner is hidden, the footer can be tapped and the text reads load more. It
     * is posted to the main thread, so callers on any thread can use it.
     */
    private void setFooterViewEnable() {
        if (footerView != null) {
            CommonUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    footerView.setEnabled(true);
                    txtLoadMoreInfo.setTextColor(getResources().getColor(R.color.color_a));
                    txtLoadMoreInfo.setText(getResources().getText(R.string.load_more_from_server));
                }
            });

        }
    }

    /**
     * End state: the footer is disabled and shows the no-more-data text. Only changeAccount, or a
     * response with a new cursor, enables it again.
     */
    private void setFooterViewNoMoreData() {
        if (footerView != null) {
            CommonUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    footerView.setEnabled(false);
                    txtLoadMoreInfo.setTextColor(getResources().getColor(R.color.color_g1));
                    txtLoadMoreInfo.setBackgroundResource(R.color.color_w);
                    txtLoadMoreInfo.setText(getResources().getText(R.string.no_more_data));
                }
            });

        }
    }

    /**
     * Loading state, applied directly without posting. getFromServer calls it before each request,
     * and the footer stays disabled until the response or failure handler changes it.
     */
    private void setFooterViewUnEnable() {
        if (footerView != null) {
            progressBar.setVisibility(View.VISIBLE);
            txtLoadMoreInfo.setBackgroundResource(R.color.white);
            txtLoadMoreInfo.setTextColor(getResources().getColor(R.color.color_g1));
            txtLoadMoreInfo.setText(getResources().getText(R.string.Loading));
            footerView.setEnabled(false);
        }
    }


    private List<AttachmentModel> getLocalTempFileList() {
        if (localTempFileList == null) {
            localTempFileList = new ArrayList<>();
        }
        return localTempFileList;
    }

    /**
     * Requests one page of "image" attachments for the address, starting from cursor; the cursor
     * argument is null for the first page.
     */
    private void getFromServer() {
        setFooterViewUnEnable();
        AttachmentApi.getAttachmentList(tokens, "image",
                someOneAddress, null, cursor, new HttpListener() {
                    @Override
                    public void onSucceed(HttpResponse httpResponse, RequestParams requestParams) {
                        // Nothing happens once the fragment is detached, because the code below
                        // needs its resources and views.
                        if (isAdded()) {
                            final JSONObject object = httpResponse.getResultJSONObject();
                            // A response without an attachments key skips the merge but still runs
                            // the cursor and footer update below.
                            if (object.containsKey("attachments")) {
                                serverTempFileList = httpResponse.parseArray(object.getJSONArray("attachments"), ServerAttachmentModel.class);
                                // Marks every server entry whose attachment_id equals a local
                                // entry's attachmentId. For example, server ids [a, b, c] against
                                // local [b] leave [a, c]. Removal happens after this loop because
                                // removing from serverTempFileList while iterating it would throw.
                                for (ServerAttachmentModel e : serverTempFileList) {
                                    for (AttachmentModel localE : localPicList) {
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

                                for (ServerAttachmentModel e : serverTempFileList) {
                                    AttachmentModel temp = new AttachmentModel(e);
                                    // Each new item carries the token of the account whose mailbox
                                    // matches its owner_email, so its later download uses that
                                    // account.
                                    temp.authToken = AccountCenter.getInstance().getAccountByMailbox(e.owner_email).cmToken;
                                    getLocalTempFileList().add(temp);
                                }


                                // Appended after the existing items, keeping the order: local
                                // entries first, then server pages.
                                if (localTempFileList != null) {
                                    getPicList().addAll(localTempFileList);
                                    localTempFileList.clear();
                                    localTempFileList = null;
                                }


                                serverTempFileList.clear();
                                serverTempFileList = null;


                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.setItems(picList);
                                    }
                                });

                            }
                            // Cursor rule. With no address filter, an empty cursor, or one equal
                            // to the non-empty cursor just sent, means no more pages; sending "p2"
                            // and getting "p2" back stops paging. With an address filter, only an
                            // empty cursor stops paging. Otherwise the new cursor is stored and
                            // the footer re-enabled.
                            if (ListUtils.isEmpty(picList)) {
                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Nothing to show even after this page, so the no-photos
                                        // message appears. The same cursor rule as the non-empty
                                        // branch follows.
                                        emptyView.showEmpty(getString(R.string.empty_photo));
                                        if (TextUtils.isEmpty(someOneAddress)) {
                                            if (TextUtils.isEmpty(object.getString("cursor")) || (object.getString("cursor").equals(cursor) && !TextUtils.isEmpty(cursor))) {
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
                                        // The first non-empty page adds the footer once, clearing
                                        // and resetting the adapter around the add as setData
                                        // does.
                                        if (getFooterView().getParent() == null) {
                                            gridPic.setAdapter(null);
                                            gridPic.addFooterView(getFooterView());
                                            gridPic.setAdapter(mAdapter);
                                        }

                                        if (TextUtils.isEmpty(someOneAddress)) {
                                            if (TextUtils.isEmpty(object.getString("cursor")) || (object.getString("cursor").equals(cursor) && !TextUtils.isEmpty(cursor))) {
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
                    public void onFailure(int i, String s, HttpResponse httpResponse, RequestParams requestParams) {
                        // On failure the footer becomes tappable again, so tapping it retries with
                        // the unchanged cursor.
                        if (isAdded()) {
                            setFooterViewEnable();
                        }
                    }
                });
    }

    /**
     * Lazily inflates the load-more footer and binds its progress bar and text. The three
     * footer-state methods do nothing until this has run, since each checks footerView for null.
     * Tapping the footer requests the next page.
     */
    private View getFooterView() {
        if (footerView == null) {
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_thread_loadmore, null);
            progressBar = (ProgressBar) footerView.findViewById(R.id.view_thread_loadMore_progressBar);
            txtLoadMoreInfo = (TextView) footerView.findViewById(R.id.view_thread_loadMore_txt);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFromServer();
                }
            });
        }
        return footerView;
    }
}
