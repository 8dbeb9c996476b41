/*
 * Shows a mailbox's file attachments as a list of date sections, each holding a nested list of
 * file rows, with a load-more footer row at the end. Data arrives page by page from the attachment
 * server API, tracked by a cursor. When offline it comes instead from a per-account cache in the
 * common settings or from the local attachment store. Each server page is added to all attachments
 * received so far, regrouped by formatted date into sections, sorted, and shown through one
 * adapter that wraps the shared section list. The state field decides how the footer is drawn,
 * init reads the arguments set by getInstance, and changeAccount resets cursor, lists and footer
 * before loading again.
 */
package com.belrador.letterchat.ui.activities.attachments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.common.NetworkState;
import com.common.lib.ui.BaseFragment;
import com.common.widgets.emptyview.EmptyView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.AttachmentApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.store.AttachmentDao;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.attachments.model.NewAttachmentModel;
import com.belrador.letterchat.ui.activities.attachments.model.ServerAttachmentModel;
import com.belrador.letterchat.ui.activities.attachments.view.SquareProgressView;
import com.belrador.letterchat.ui.views.chatbar.FileTypeUtils;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

/**
 * Fragment that owns the loading, grouping and paging of file attachments and hosts both adapters
 * as inner classes, so they read its state, lists and resources directly.
 */
public class NewAttachmentFileFragment extends BaseFragment {

    private RecyclerView fileRecyclerView;
    private EmptyView emptyView;

    /**
     * True until the first non-empty server page arrives for the current account; changeAccount
     * sets it back to true so the next first page replaces the stored cache.
     */
    boolean firstLoad = true;

    /**
     * Created lazily by setData and kept afterwards; it holds a reference to localFileList, so
     * later changes to that list show after a notify.
     */
    private NewAttachmentFileAdapter mAdapter;
    /**
     * Peer address from the arguments; when empty, handleFooterAndCursor compares the returned
     * cursor with the stored one before enabling load more.
     */
    private String someoneEmailAddress;
    /**
     * Stays null until changeAccount sets it; a null value is sent to the server as "All".
     */
    private String accountID;
    private String tokens;
    /**
     * Paging cursor from the last accepted server response, passed back on the next request; null
     * asks for the first page.
     */
    private String cursor=null;
    public boolean fromDrawer;
    /**
     * Scratch grouping of attachments keyed by formatDate, filled by sortOriginFileList and
     * cleared again at the end of each translateData call.
     */
    private HashMap<String,List<AttachmentModel>> mMap=new HashMap<>();
    /**
     * Every attachment received from the server since the last account change; each page is
     * appended here, and the sections are rebuilt from the whole list.
     */
    private List<AttachmentModel>originFileList=new ArrayList<>();
    /**
     * Date sections shown by the outer adapter, one NewAttachmentModel per distinct formatDate.
     */
    private List<NewAttachmentModel> localFileList=new ArrayList<NewAttachmentModel>();
    /**
     * Edit bar from the shared layout; createView hides it and nothing in this fragment shows it
     * again.
     */
    private RelativeLayout rlEditContainer;



    @Override
    public int getLayoutId() {
        return R.layout.fragment_attachment_pic_new;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        fileRecyclerView = (RecyclerView) parentView.findViewById(R.id.fragment_attachment_pic_new_recyclerView);
        emptyView = (EmptyView) parentView.findViewById(R.id.fragment_attachment_pic_new_emptyView);
        rlEditContainer = (RelativeLayout)parentView.findViewById(R.id.fragment_attachment_pic_new_rl_editContainer);
        rlEditContainer.setVisibility(View.GONE);
    }

    public void notifyAdapter(){
        if(mAdapter!=null){
            this.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the fragment with the peer address and tokens in its arguments, which init reads back
     * under the same keys.
     */
    public static NewAttachmentFileFragment getInstance(String tokens,String someoneEmailAddress) {
        NewAttachmentFileFragment mInstance = new NewAttachmentFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email_address", someoneEmailAddress);
        bundle.putString("tokens", tokens);
        mInstance.setArguments(bundle);
        return mInstance;
    }


    /**
     * Marks the footer as loading and redraws only the last adapter position, which is always the
     * footer row when the list has items; it is posted to the main thread because it is also
     * reached from network callbacks.
     */
    private void showProgress() {
        CommonUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    state = LOAD_MORE_STATE_LOADING;
                    mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1);
                }
            }
        });
    }

    /**
     * Footer states read by onBindViewHolder: idle shows a clickable load-more row, loading shows
     * the spinner, and no-more disables the click.
     */
    private static final int LOAD_MORE_STATE_IDLE = 0;
    private static final int LOAD_MORE_STATE_LOADING = 1;
    private static final int LOAD_MORE_STATE_NO_MORE = 2;


    private int state = LOAD_MORE_STATE_IDLE;
    /**
     * Puts the footer back to idle so a tap can fetch the next page; used after a new cursor,
     * after a failure and on an account change.
     */
    private void setFooterViewEnable() {
        CommonUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (mAdapter != null) {
                    state = LOAD_MORE_STATE_IDLE;
                    mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1);
                }
            }
        });

    }

    /**
     * Marks the footer as the end of the data, which removes its click listener on the next bind.
     */
    private void setFooterNoMoreData() {
        CommonUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    state = LOAD_MORE_STATE_NO_MORE;
                    mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1);
                }
            }
        });
    }


    /**
     * Groups all of originFileList by formatDate into mMap, then empties localFileList so
     * translateData can rebuild the sections from the groups without duplicates.
     */
    private void sortOriginFileList(){
        Iterator<AttachmentModel>iterator=originFileList.iterator();

        while (iterator.hasNext()){
                AttachmentModel tempModel=iterator.next();
                // Items that share a formatDate land in the same list, in the order they were
                // received.
                if(mMap.containsKey(tempModel.formatDate)){
                    mMap.get(tempModel.formatDate).add(tempModel);
                }
                else {
                    ArrayList<AttachmentModel>tempList=new ArrayList<AttachmentModel>();
                    tempList.add(tempModel);
                    mMap.put(tempModel.formatDate,tempList);
                }
            }
        localFileList.clear();
    }



    /**
     * Turns one server page into display sections: it converts each item, appends it to
     * originFileList, regroups everything by date, sorts and shows the result. When isDB is false
     * it also updates the footer and cursor and, for the drawer view, saves the sections to the
     * settings cache.
     */
    private void translateData(List<ServerAttachmentModel> list, String cursor, boolean isDB) {

        // In the drawer view the first non-empty page replaces the sections filled from the
        // settings cache by getData.
        if (fromDrawer&&firstLoad&&list!=null && list.size() > 0){
            localFileList.clear();
        }
        for (ServerAttachmentModel e : list) {
            AttachmentModel temp = new AttachmentModel(e);
            // Each item is tagged with the cmToken of the account found for its owner_email, so
            // one list can mix attachments from several accounts.
            temp.authToken = AccountCenter.getInstance().getAccountByMailbox(e.owner_email).cmToken;
            originFileList.add(temp);
            }

        sortOriginFileList();

        // Each key becomes one section; its date is taken from the first attachment in that group.
        Set<String>keySet=mMap.keySet();
        Iterator<String>stringIterator=keySet.iterator();
        while (stringIterator.hasNext()){
            String key=stringIterator.next();
            localFileList.add(new NewAttachmentModel(key,mMap.get(key),mMap.get(key).get(0).date));
        }


        // Order comes from the natural ordering of NewAttachmentModel, since the map's key order
        // is not fixed.
        Collections.sort(localFileList);

        setData();
        // Cleared after use so the next page regroups from originFileList alone and does not add
        // items to the same date twice.
        mMap.clear();
        if (!isDB) {

            handleFooterAndCursor(cursor);
            mAdapter.notifyDataSetChanged();
            // Only non-empty drawer pages touch the cache: the first one deletes the stored entry
            // for this account, and each one then stores the full section list.
            if(fromDrawer && list!=null && list.size() > 0) {
                if (firstLoad) {
                    firstLoad=false;
                    AppContext.getInstance().commonSetting.deleteAttachmentFile(accountID);
                }
                AppContext.getInstance().commonSetting.setAttachmentFile(localFileList,accountID);
            }
        }
    }



    /**
     * Shows the empty view's progress state while the first page loads, then sends the request.
     */
    private void initFromServer() {
        emptyView.showProgress();
        getFromServer();
    }

    /**
     * Offline fallback that reads sections containing attachments from the local store for this
     * account and peer, and shows the empty state when there are none.
     */
    private void getFromDB() {

        List<NewAttachmentModel> dbList = AttachmentDao.getMessagesWhoContainAttachment(accountID,someoneEmailAddress,2);
        if (ListUtils.isEmpty(dbList)) {
            emptyView.setEmpty(R.mipmap.icon_empty_view_attachments, "no data");
            emptyView.showEmpty();
        } else {
            emptyView.hideView();
            localFileList.addAll(dbList);
            setData();
        }
    }

    /**
     * Shows or hides the empty view based on localFileList and then sets the footer from the
     * returned cursor; the footer logic is the same in both branches.
     */
    private void handleFooterAndCursor(String cursor) {
        if (ListUtils.isEmpty(localFileList)) {
            emptyView.setEmpty(R.mipmap.icon_empty_view_attachments, "no data");
            emptyView.showEmpty();

            if (TextUtils.isEmpty(someoneEmailAddress)) {//自己的looper
                // With no peer address, a non-empty cursor enables load more only if it differs
                // from the stored one or none is stored yet; for example, getting "c2" back while
                // "c2" is already stored ends paging.
                if (!TextUtils.isEmpty(cursor) && (!cursor.equals(this.cursor) || TextUtils.isEmpty(this.cursor))) {//返回的cursor是新的
                    this.cursor = cursor;
                    setFooterViewEnable();
                } else {//返回的cursor是旧的
                    setFooterNoMoreData();
                }
            } else {//和别人的looper
                // With a peer address, any non-empty cursor enables load more, and an empty one
                // ends paging.
                if (TextUtils.isEmpty(cursor)) {
                    setFooterNoMoreData();
                } else {
                    this.cursor = cursor;
                    setFooterViewEnable();
                }
            }

        } else {
            emptyView.hideView();
            if (TextUtils.isEmpty(someoneEmailAddress)) {//自己的looper
                if (!TextUtils.isEmpty(cursor) && (!cursor.equals(this.cursor) || TextUtils.isEmpty(this.cursor))) {//返回的cursor是新的
                    this.cursor = cursor;
                    setFooterViewEnable();
                } else {//返回的cursor是旧的
                    setFooterNoMoreData();
                }
            } else {//和别人的looper
                if (TextUtils.isEmpty(cursor)) {
                    setFooterNoMoreData();
                } else {
                    this.cursor = cursor;
                    setFooterViewEnable();
                }
            }
        }
    }

    /**
     * Requests the next page using the current cursor; when sections are already shown, the footer
     * switches to loading instead of the empty view.
     */
    private void getFromServer() {
        if (!ListUtils.isEmpty(localFileList)) {
            showProgress();
        }

        // The account id used for this request travels with it as the "from" parameter, so the
        // callback can tell which account it was made for.
        String from = accountID;
        if (from == null) {
            from = "All";
        }

        AttachmentApi.getAttachmentList(tokens, "file", someoneEmailAddress, from, cursor, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // Callbacks that arrive after the fragment is detached are dropped, so no views or
                // resources are touched then.
                if (isAdded()) {
                    String from = params.paramBundle.getString("from", null);
                    String fromAccount = accountID;
                    if (fromAccount == null) {
                        fromAccount = "All";
                    }
                    // ignore responses that belong to a previously selected account
                    if (from.equals(fromAccount)) {
                        final JSONObject object = result.getResultJSONObject();
                        // A response with no "attachments" key still updates the cursor and
                        // footer, for example to mark the end of the data.
                        if (object.containsKey("attachments")) {
                            final List<ServerAttachmentModel> serverTempFileList = result.parseArray(object.getJSONArray("attachments"), ServerAttachmentModel.class);
                            CommonUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Parsing happens in the callback, but translateData touches
                                    // the lists and views, so it is posted to the main thread.
                                    translateData(serverTempFileList, object.getString("cursor"), false);
                                }
                            });
                        } else {
                            CommonUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleFooterAndCursor(object.getString("cursor"));
                                }
                            });
                        }
                    }
                }
            }

            // On failure the cursor is kept, so tapping the idle footer repeats the same page
            // request.
            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                if (isAdded()) {
                    CommonUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (localFileList.isEmpty()) {
                                emptyView.setEmpty(R.mipmap.icon_empty_view_attachments, "no data");
                                emptyView.showEmpty();
                            } else {
                                emptyView.hideView();
                            }
                        }
                    });

                    setFooterViewEnable();
                }
            }
        });
    }

    /**
     * Reads the arguments stored by getInstance and starts the first load.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        someoneEmailAddress = getArguments().getString("email_address");
        tokens = getArguments().getString("tokens");
        getData();
    }

    /**
     * Online, the server request starts at once; the drawer view also shows the cached sections
     * straight away with the footer in loading state until the page arrives. Offline, it falls
     * back to the cache and then to the local store.
     */
    private void getData() {
        if (NetworkState.isNetworkAvailable(getActivity())) {
            initFromServer();
            if(fromDrawer) {
                List<NewAttachmentModel> list = AppContext.getInstance().commonSetting.getAttachmentFileList(accountID);
                if(list != null && list.size() > 0) {
                    localFileList.addAll(list);
                    setData();
                    emptyView.hideView();
                    showProgress();
                }
            }
        } else {
            // The empty state is shown first and hidden again only if cached sections are found.
            emptyView.showEmpty();
            if(fromDrawer) {
                List<NewAttachmentModel> list = AppContext.getInstance().commonSetting.getAttachmentFileList(accountID);
                if(list != null && list.size() > 0) {
                    localFileList.addAll(list);
                    setData();
                    emptyView.hideView();
                } else
                    getFromDB();
            }else
                getFromDB();
        }
    }

    /**
     * On the first call it creates the adapter over localFileList and attaches it with a vertical
     * layout; later calls only notify, since the adapter already holds the same list.
     */
    private void setData() {
        if (mAdapter == null) {
            mAdapter = new NewAttachmentFileAdapter(localFileList);
            fileRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            fileRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches the fragment to another account: it clears the cursor, both lists and the
     * first-load flag so nothing from the previous account is merged into the new results.
     */
    public void changeAccount(String accountID, String tokens) {
        this.firstLoad=true;
        this.accountID = accountID;
        this.tokens = tokens;
        cursor = null;
        localFileList.clear();
        originFileList.clear();
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
        // Runs before getData so the footer starts idle for the new account.
        setFooterViewEnable();
        getData();
    }



    /**
     * Outer adapter with one row per date section plus one trailing footer row.
     */
    class NewAttachmentFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        public List<NewAttachmentModel> mList;

        public NewAttachmentFileAdapter(List<NewAttachmentModel> list) {
            mList = list;

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // View type 0 is the load-more footer, and any other type is a date section.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_thread_loadmore, parent, false);
                holder = new NewAttachmentFileItemLoadMoreHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachment_pic, parent, false);
                holder = new NewAttachmentFileItemViewHolder(view);
            }
            return holder;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The footer row is drawn from the fragment's state field, so a state change shows
            // after notifyItemChanged on the last position.
            if (getItemViewType(position) == 0) {
                switch (state) {
                    case LOAD_MORE_STATE_IDLE:
                        ((NewAttachmentFileItemLoadMoreHolder) holder).txt.setText(
                                getResources().getText(R.string.LOAD_MORE));

                        ((NewAttachmentFileItemLoadMoreHolder) holder).progressBar.setVisibility(View.GONE);
                        ((NewAttachmentFileItemLoadMoreHolder) holder).txt.setTextColor(getResources().getColor(R.color.color_a));

                        ((NewAttachmentFileItemLoadMoreHolder) holder).llBg.setOnClickListener(new View.OnClickListener() {
                            // Tapping the idle footer requests the next page with the stored
                            // cursor.
                            @Override
                            public void onClick(View v) {
                                getFromServer();
                            }
                        });

                        break;
                    case LOAD_MORE_STATE_NO_MORE:
                        ((NewAttachmentFileItemLoadMoreHolder) holder).txt.setText(
                                getResources().getText(R.string.no_more_data));
                        ((NewAttachmentFileItemLoadMoreHolder) holder).progressBar.setVisibility(View.GONE);
                        ((NewAttachmentFileItemLoadMoreHolder) holder).txt.setTextColor(getResources().getColor(R.color.color_g1));
                        ((NewAttachmentFileItemLoadMoreHolder) holder).llBg.setOnClickListener(null);

                        break;
                    case LOAD_MORE_STATE_LOADING:
                        ((NewAttachmentFileItemLoadMoreHolder) holder).txt.setText(
                                getResources().getText(R.string.Loading));
                        ((NewAttachmentFileItemLoadMoreHolder) holder).progressBar.setVisibility(View.VISIBLE);
                        ((NewAttachmentFileItemLoadMoreHolder) holder).txt.setTextColor(getResources().getColor(R.color.color_g1));
                        ((NewAttachmentFileItemLoadMoreHolder) holder).llBg.setOnClickListener(null);
                        break;
                }
            } else {

                ((NewAttachmentFileItemViewHolder) holder).txtSection.setText(getItem(position).date);
                ((NewAttachmentFileItemViewHolder) holder).itemRecyclerView.setAdapter(new NewFileAttachmentItemAdapter(getItem(position).attachments));
            }
        }


        /**
         * The footer is found by getItem returning null for the last position.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position) == null ? 0 : 1;
        }

        // one extra row at the end for the load-more footer
        @Override
        public int getItemCount() {
            // With 3 sections the count is 4 and position 3 is the footer; an empty list gives 0,
            // so no footer is shown.
            return (mList == null || mList.size() == 0) ? 0 : mList.size() + 1;
        }


        /**
         * Returns null for the last position, which is the footer, and otherwise the section at
         * that index.
         */
        public NewAttachmentModel getItem(int position) {
            return position == getItemCount() - 1 ? null : mList.get(position);
        }

        class NewAttachmentFileItemViewHolder extends RecyclerView.ViewHolder {
            public TextView txtSection;
            public RecyclerView itemRecyclerView;

            public NewAttachmentFileItemViewHolder(View itemView) {
                super(itemView);
                itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.item_attachment_pic_recyclerView);
                // Each section row holds its own vertical list; the item adapter is replaced on
                // every bind.
                itemRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                itemRecyclerView.setFocusable(false);
                txtSection = (TextView) itemView.findViewById(R.id.item_attachment_pic_section_txt);
            }
        }

        class NewAttachmentFileItemLoadMoreHolder extends RecyclerView.ViewHolder {

            ProgressBar progressBar;
            TextView txt;
            LinearLayout llBg;
            public NewAttachmentFileItemLoadMoreHolder(View itemView) {
                super(itemView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.view_thread_loadMore_progressBar);
                txt = (TextView) itemView.findViewById(R.id.view_thread_loadMore_txt);
                llBg = (LinearLayout)itemView.findViewById(R.id.view_thread_loadmore_ll_loadmore);
                // The spinner is indeterminate and tinted with a fixed color filter.
                progressBar.setIndeterminate(true);
                progressBar.getIndeterminateDrawable().setColorFilter(0xFF4792FF, PorterDuff.Mode.MULTIPLY);
            }
        }

    }

    /**
     * Inner adapter for the files of one date section; each attachment is wrapped in a
     * FileItemState that is passed to the detail screen on click.
     */
    class NewFileAttachmentItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<AttachmentFileFragment.FileItemState> mList = new ArrayList<>();


        /**
         * Copies the section's attachments into new wrapper objects, so a new set of wrappers is
         * built each time the section row is bound.
         */
        public NewFileAttachmentItemAdapter(List<AttachmentModel> list) {
            for (AttachmentModel item : list) {
                AttachmentFileFragment.FileItemState state = new AttachmentFileFragment.FileItemState();
                state.item = item;
                mList.add(state);
            }

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_item_attachments_file_new, parent, false);
            holder = new NewFileAttachmentItemViewHolder(view);
            return holder;
        }


        /**
         * One listener is shared by all rows, and each row finds its item through the view tag set
         * in onBindViewHolder.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AttachmentFileFragment.FileItemState item = (AttachmentFileFragment.FileItemState) v.getTag();
                    AttachmentFileDetailActivity.start(getActivity(), item);
            }
        };

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            NewFileAttachmentItemViewHolder viewHolder = (NewFileAttachmentItemViewHolder) holder;
            AttachmentFileFragment.FileItemState item = mList.get(position);

            // Icon, name, sender, size and subject come straight from the attachment model.
            viewHolder.imgFileType.setImageResource(FileTypeUtils.getFileTypeIcon(item.item.suffixType));
            viewHolder.txtFileName.setText(item.item.title);

            viewHolder.txtFromName.setText(item.item.fromName);
            viewHolder.txtSize.setText(item.item.formattedSize);

            viewHolder.txtSubject.setText(item.item.subject);

            viewHolder.rlContainer.setTag(item);
            viewHolder.rlContainer.setOnClickListener(onClickListener);
            // The cover color over undownloaded rows depends on night mode.
            if (AppContext.getInstance().commonSetting.getNightMode()) {
                viewHolder.imgCover.setBackgroundColor(0x66000000);
            } else {
                viewHolder.imgCover.setBackgroundColor(0x7FEFF3F7);
            }

            // Suffixes longer than 4 characters show as "FILE"; for example "docx" is shown as is,
            // while a 5-letter suffix is not.
            if(item.item.suffixType.length() > 4)
                viewHolder.txtFileType.setText("FILE");
            else
                viewHolder.txtFileType.setText(item.item.suffixType);
            // PDF is matched in any letter case and gets its own progress color.
            if ("PDF".equals(item.item.suffixType.toUpperCase()))
                viewHolder.squareProgress.setProgressColor(getResources().getColor(R.color.color_r));
            else
                viewHolder.squareProgress.setProgressColor(getResources().getColor(R.color.color_p));

            // A file already at the item's path is shown as downloaded: no cover, no size, full
            // progress and dark text. Otherwise it gets the cover, the size, zero progress and
            // grey text.
            File file = new File(item.item.path);
            if (file.exists()) {
                ((NewFileAttachmentItemViewHolder) holder).imgCover.setVisibility(View.GONE);
                viewHolder.txtSize.setVisibility(View.GONE);
                viewHolder.rlRoot.setBackgroundColor(getResources().getColor(R.color.color_w));
                viewHolder.squareProgress.setProgress(100);
                viewHolder.txtFileName.setTextColor(getResources().getColor(R.color.color_b));
                viewHolder.txtFromName.setTextColor(getResources().getColor(R.color.color_b));
            } else {
                viewHolder.txtSize.setVisibility(View.VISIBLE);
                ((NewFileAttachmentItemViewHolder) holder).imgCover.setVisibility(View.VISIBLE);
                viewHolder.rlRoot.setBackgroundColor(getResources().getColor(R.color.color_g5));
                viewHolder.squareProgress.setProgress(0);
                viewHolder.txtFileName.setTextColor(getResources().getColor(R.color.color_g1));
                viewHolder.txtFromName.setTextColor(getResources().getColor(R.color.color_g1));
            }

        }

        @Override
        public int getItemCount() {
            return mList.size();
        }



        /**
         * Holds the views of one file row; the cover view sits over the row until the file exists
         * on disk.
         */
        class NewFileAttachmentItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imgFileType;
            View imgCover;
            TextView txtFileType;
            TextView txtFileName;
            RelativeLayout rlContainer;
            SquareProgressView squareProgress;
            TextView txtFromName;
            TextView txtSubject;
            TextView txtSize;
            RelativeLayout rlRoot;
            public NewFileAttachmentItemViewHolder(View itemView) {
                super(itemView);
                txtFileType = (TextView) itemView.findViewById(R.id.view_item_attachments_file_new_txt_type);
                txtFileName = (TextView) itemView.findViewById(R.id.view_item_attachments_file_new_txt_fileName);
                rlContainer = (RelativeLayout) itemView.findViewById(R.id.view_item_attachments_file_new_rl_container);
                squareProgress = (SquareProgressView) itemView.findViewById(R.id.view_item_attachments_file_new_squareProgress);
                imgFileType = (ImageView) itemView.findViewById(R.id.view_item_attachments_file_new_img_type);
                txtFromName=(TextView)itemView.findViewById(R.id.view_item_attachments_file_new_txt_fromName);
                txtSize=(TextView)itemView.findViewById(R.id.view_item_attachments_file_new_txt_size);
                txtSubject=(TextView)itemView.findViewById(R.id.view_item_attachments_file_new_txt_subject);
                rlRoot = (RelativeLayout)itemView.findViewById(R.id.view_item_attachments_file_new_rl_root);
                imgCover = itemView.findViewById(R.id.view_item_attachments_file_new_img_cover);
            }
        }
    }

}
