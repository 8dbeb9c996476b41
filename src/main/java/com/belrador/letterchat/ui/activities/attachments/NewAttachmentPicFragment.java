/*
 * Shows a contact's or account's image attachments as date sections, each with a four-column
 * thumbnail grid, plus a load-more footer row. getData chooses the source: when online it pages
 * through AttachmentApi with a cursor; when offline it falls back to a cached list or the local
 * database. Each server page is added to originPicList, and then all accumulated attachments are
 * regrouped by formatDate into picList, which the section adapter shares by reference. The int
 * field state drives the footer, and only the footer row's binding reads it. Tapping a thumbnail
 * opens the image browser on that section.
 */
package com.belrador.letterchat.ui.activities.attachments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import com.common.lib.imagecache.ImageCache;
import com.common.lib.ui.BaseFragment;
import com.common.lib.utils.DipPixUtil;
import com.common.widgets.emptyview.EmptyView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.AttachmentApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.store.AttachmentDao;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.attachments.model.NewAttachmentModel;
import com.belrador.letterchat.ui.activities.attachments.model.ServerAttachmentModel;
import com.belrador.letterchat.ui.activities.attachments.view.ItemDecorationAlbumColumns;
import com.belrador.letterchat.ui.activities.photobrowser.ImageBrowserActivity;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class NewAttachmentPicFragment extends BaseFragment {

    /**
     * Footer states: IDLE shows a tappable "load more" label, LOADING shows a spinner with no
     * click handler, and NO_MORE shows a final label with no click handler.
     */
    private static final int LOAD_MORE_STATE_IDLE = 0x00;
    private static final int LOAD_MORE_STATE_LOADING = 0x01;
    private static final int LOAD_MORE_STATE_NO_MORE = 0x02;

    /**
     * Package-visible and not set anywhere in this class. When true, getData seeds the list from
     * the per-account cache in commonSetting, and translateData writes server results back to that
     * cache.
     */
    boolean fromDrawer;
    /**
     * Stays true until the first non-empty server page is handled with fromDrawer set. That page
     * clears any cached rows already shown and replaces the stored cache. changeAccount sets it
     * back to true.
     */
    boolean firstLoad = true;

    private EmptyView emptyView;
    private RecyclerView recyclerView;
    private RelativeLayout rlEditContainer;
    private AttachmentItemAdapter mAdapter;
    /**
     * The same list object is handed to AttachmentItemAdapter, so every clear or addAll here
     * changes the adapter's data directly and must be followed by a notify.
     */
    private List<NewAttachmentModel> picList = new ArrayList<>();
    private String accountID;
    private String tokens;
    /**
     * Read from the arguments in init and sent to the API as a filter. Whether it is empty also
     * changes the rule handleFooterAndCursor uses to decide whether more pages exist.
     */
    private String someOneAddress = null;
    /**
     * The paging cursor from the last accepted server response. It is passed back on the next
     * request and reset to null on an account change, so loading starts again from the first page.
     */
    private String cursor = null;

    //save temporary
    private HashMap<String, List<AttachmentModel>> mMap = new HashMap<>();
    /**
     * All attachments received from the server since the last account change. Each new page is
     * added here, and the whole list is regrouped, so sections that span pages merge.
     */
    private List<AttachmentModel> originPicList = new ArrayList<>();

    // load-more footer state
    public int state = LOAD_MORE_STATE_IDLE;


    public void notifyAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears both lists and notifies the adapter before loading again. Otherwise the adapter would
     * keep showing the previous account's rows while the new request is in flight. The footer goes
     * back to idle, and getData then starts from the first page.
     */
    public void changeAccount(String accountID, String tokens) {
        this.firstLoad = true;
        this.accountID = accountID;
        this.tokens = tokens;
        this.cursor = null;
        picList.clear();
        originPicList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        setFooterViewEnable();
        getData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_attachment_pic_new;
    }

    /**
     * The edit container is hidden as soon as the view is created, and no code in this class shows
     * it again.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) parentView.findViewById(R.id.fragment_attachment_pic_new_recyclerView);
        emptyView = (EmptyView) parentView.findViewById(R.id.fragment_attachment_pic_new_emptyView);
        rlEditContainer = (RelativeLayout) parentView.findViewById(R.id.fragment_attachment_pic_new_rl_editContainer);
        rlEditContainer.setVisibility(View.GONE);
    }

    /**
     * When online, the server request starts first. With fromDrawer set, cached rows are then
     * shown at once with the footer in the loading state while the request runs. When offline, the
     * cache is tried first, and the database is used only if the cache is null or empty.
     */
    private void getData() {
        if (NetworkState.isNetworkAvailable(getActivity())) {
            initFromServer();
            if (fromDrawer) {
                List<NewAttachmentModel> list = AppContext.getInstance().commonSetting.getAttachmentPicList(accountID);
                if (list != null && list.size() > 0) {
                    picList.addAll(list);
                    setData();
                    emptyView.hideView();
                    showProgress();
                }
            }
        } else {
            // The empty view is shown first and hidden again only if cached rows are found.
            // getFromDB sets it up on its own path.
            emptyView.showEmpty();
            if (fromDrawer) {
                List<NewAttachmentModel> list = AppContext.getInstance().commonSetting.getAttachmentPicList(accountID);
                if (list != null && list.size() > 0) {
                    picList.addAll(list);
                    setData();
                    emptyView.hideView();
                } else {
                    getFromDB();
                }
            } else {
                getFromDB();
            }
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // accountID is not set here, so the first request is sent with from set to "All" until
        // changeAccount gives it a value.
        someOneAddress = getArguments().getString("email_address");
        tokens = getArguments().getString("tokens");
        getData();
    }

    private void initFromServer() {
        // The empty view shows a spinner while the first page loads. translateData,
        // handleFooterAndCursor or onFailure later hides it or switches it to the empty state.
        emptyView.showProgress();
        getFromServer();
    }

    private void getFromDB() {
        // Rows from the database are appended to picList as they are, without the server grouping
        // step.
        List<NewAttachmentModel> dbList = AttachmentDao.getMessagesWhoContainAttachment(accountID, someOneAddress, 1);
        if (ListUtils.isEmpty(dbList)) {
            emptyView.setEmpty(R.mipmap.icon_empty_view_attachments, "no data");
            emptyView.showEmpty();
        } else {
            emptyView.hideView();
            picList.addAll(dbList);
            setData();
        }
    }

    /**
     * The first call creates the adapter over picList and attaches a vertical LinearLayoutManager.
     * Later calls only notify, because the adapter already shares picList.
     */
    private void setData() {
        if (mAdapter == null) {
            mAdapter = new AttachmentItemAdapter(picList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The tokens and the contact address travel in the arguments Bundle, and init reads them back
     * under the same keys.
     */
    public static NewAttachmentPicFragment getInstance(String tokens, String someoneEmailAddress) {
        NewAttachmentPicFragment mInstance = new NewAttachmentPicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email_address", someoneEmailAddress);
        bundle.putString("tokens", tokens);
        mInstance.setArguments(bundle);
        return mInstance;
    }


    /**
     * Holds one row per date section plus one extra footer row at the end. View type 0 is the
     * footer and type 1 is a section.
     */
    class AttachmentItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<NewAttachmentModel> mList;

        public AttachmentItemAdapter(List<NewAttachmentModel> list) {
            mList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_thread_loadmore, parent, false);
                holder = new AttachmentItemLoadMoreHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachment_pic, parent, false);
                holder = new AttachmentItemViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                // The footer's look follows the fragment-level state field. The show/enable
                // methods change state and then rebind only the last position.
                switch (state) {
                    case LOAD_MORE_STATE_IDLE:
                        ((AttachmentItemLoadMoreHolder) holder).txt.setText(getResources().getText(R.string.LOAD_MORE));
                        ((AttachmentItemLoadMoreHolder) holder).progressBar.setVisibility(View.GONE);
                        ((AttachmentItemLoadMoreHolder) holder).txt.setTextColor(getResources().getColor(R.color.color_a));
                        ((AttachmentItemLoadMoreHolder) holder).llBg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Requests the next page using the stored cursor.
                                getFromServer();
                            }
                        });
                        break;
                    // The click listener is removed while loading so a second tap cannot start
                    // another request.
                    case LOAD_MORE_STATE_LOADING:
                        ((AttachmentItemLoadMoreHolder) holder).txt.setText(getResources().getText(R.string.Loading));
                        ((AttachmentItemLoadMoreHolder) holder).progressBar.setVisibility(View.VISIBLE);
                        ((AttachmentItemLoadMoreHolder) holder).txt.setTextColor(getResources().getColor(R.color.color_g1));
                        ((AttachmentItemLoadMoreHolder) holder).llBg.setOnClickListener(null);
                        break;
                    case LOAD_MORE_STATE_NO_MORE:
                        ((AttachmentItemLoadMoreHolder) holder).txt.setText(getResources().getText(R.string.no_more_data));
                        ((AttachmentItemLoadMoreHolder) holder).progressBar.setVisibility(View.GONE);
                        ((AttachmentItemLoadMoreHolder) holder).txt.setTextColor(getResources().getColor(R.color.color_g1));
                        ((AttachmentItemLoadMoreHolder) holder).llBg.setOnClickListener(null);
                        break;
                }
            } else {
                ((AttachmentItemViewHolder) holder).txtSection.setText(getItem(position).date);
                ((AttachmentItemViewHolder) holder).itemRecyclerView.setAdapter(new com.belrador.letterchat.ui.activities.attachments.NewAttachmentPicFragment.ImageAdapter(getItem(position).attachments));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the footer position returns null from getItem, so the null test picks the
            // footer type.
            return getItem(position) == null ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // With an empty or null list no footer is shown at all. For example, 3 sections give 4
            // items, with the footer at position 3.
            return mList == null || mList.size() == 0 ? 0 : mList.size() + 1;
        }

        public NewAttachmentModel getItem(int position) {
            // With 3 sections, getItemCount is 4, so position 3 returns null (the footer) and
            // positions 0 to 2 map directly onto mList.
            return position == getItemCount() - 1 ? null : mList.get(position);
        }

        class AttachmentItemViewHolder extends RecyclerView.ViewHolder {
            public RecyclerView itemRecyclerView;
            public TextView txtSection;

            public AttachmentItemViewHolder(View itemView) {
                super(itemView);
                itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.item_attachment_pic_recyclerView);
                // Each section grid has 4 columns. The decoration is given the same column count
                // and 4dp converted to pixels, so they must stay in step.
                itemRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                itemRecyclerView.addItemDecoration(new ItemDecorationAlbumColumns(DipPixUtil.dip2px(getActivity(), 4), 4));
                // The nested grid is made non-focusable, so it does not take focus inside the
                // outer vertical list.
                itemRecyclerView.setFocusable(false);
                txtSection = (TextView) itemView.findViewById(R.id.item_attachment_pic_section_txt);
            }
        }

        class AttachmentItemLoadMoreHolder extends RecyclerView.ViewHolder {

            ProgressBar progressBar;
            TextView txt;
            LinearLayout llBg;

            public AttachmentItemLoadMoreHolder(View itemView) {
                super(itemView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.view_thread_loadMore_progressBar);
                txt = (TextView) itemView.findViewById(R.id.view_thread_loadMore_txt);
                llBg = (LinearLayout) itemView.findViewById(R.id.view_thread_loadmore_ll_loadmore);
                progressBar.setIndeterminate(true);
                progressBar.getIndeterminateDrawable().setColorFilter(0xFF4792FF, android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        }

    }

    /**
     * This and the next two methods post to the main thread, set state and rebind only the last
     * adapter position, which is the footer. If no adapter exists yet, they do nothing.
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
     * Groups the entire originPicList, not just the newest page, into mMap by formatDate. It then
     * clears picList so that translateData can rebuild every section from scratch.
     */
    private void sortOriginPicList() {
        Iterator iterator = originPicList.iterator();
        while (iterator.hasNext()) {
            AttachmentModel tempModel = (AttachmentModel) iterator.next();
            if (mMap.containsKey(tempModel.formatDate)) {
                mMap.get(tempModel.formatDate).add(tempModel);
            } else {
                ArrayList<AttachmentModel> tempList = new ArrayList<>();
                tempList.add(tempModel);
                mMap.put(tempModel.formatDate, tempList);
            }
        }
        picList.clear();
    }

    private void translateData(List<ServerAttachmentModel> list, final String cursor, boolean isDB) {
        // Clears the cached rows shown from commonSetting so the first real server page replaces
        // them. This happens only for a non-empty page.
        if (fromDrawer && firstLoad && list != null && list.size() > 0) {
            picList.clear();
        }

        for (ServerAttachmentModel e : list) {
            AttachmentModel temp = new AttachmentModel(e);
            // Each attachment gets the cmToken of the local account whose mailbox matches the
            // attachment's owner_email.
            temp.authToken = AccountCenter.getInstance().getAccountByMailbox(e.owner_email).cmToken;
            originPicList.add(temp);
        }

        sortOriginPicList();

        Set<String> keySet = mMap.keySet();
        Iterator<String> stringIterator = keySet.iterator();
        while (stringIterator.hasNext()) {
            String key = stringIterator.next();
            // A section's label is the grouping key. Its date is taken from the first attachment
            // in the group, so each group holds at least one element.
            picList.add(new NewAttachmentModel(key, mMap.get(key), mMap.get(key).get(0).date));
        }
        // The order follows NewAttachmentModel's own comparison, because the map's key order is
        // not stable.
        Collections.sort(picList);
        setData();
        // Emptied after use so the next page regroups only from originPicList and does not add
        // items twice.
        mMap.clear();
        // Server pages update the cursor and footer and may write the cache. When isDB is true
        // these steps are skipped.
        if (!isDB) {
            handleFooterAndCursor(cursor);
            mAdapter.notifyDataSetChanged();
            if (fromDrawer && list != null && list.size() > 0) {
                // On the first non-empty page, the stored cache for this account is deleted and
                // then rewritten. Later non-empty pages overwrite it with the whole current
                // picList.
                if (firstLoad) {
                    firstLoad = false;
                    //清空之前下拉的帐号的数据
                    AppContext.getInstance().commonSetting.deleteAttachmentPic(accountID);
                    AppContext.getInstance().commonSetting.setAttachmentPic(picList, accountID);
                }
                AppContext.getInstance().commonSetting.setAttachmentPic(picList, accountID);
            }
        }
    }

    /**
     * Both branches apply the same cursor rules and differ only in whether the empty view is
     * shown. The cursor is stored only when the footer is left idle, so a repeated cursor is not
     * reused.
     */
    private void handleFooterAndCursor(final String cursor) {
        if (ListUtils.isEmpty(picList)) {
            emptyView.setEmpty(R.mipmap.icon_empty_view_attachments, "no data");
            emptyView.showEmpty();
            if (TextUtils.isEmpty(someOneAddress)) {
                // When no contact filter is set, a page counts as having more data only if the
                // cursor is non-empty and is new. For example, a stored cursor "abc" followed by a
                // returned "abc" ends paging, while a returned "abd" is stored and leaves the
                // footer idle.
                if (!TextUtils.isEmpty(cursor) && (!cursor.equals(this.cursor) || TextUtils.isEmpty(this.cursor))) {
                    this.cursor = cursor;
                    setFooterViewEnable();
                } else {
                    setFooterNoMoreData();
                }
            } else {
                // With a contact filter, any non-empty cursor is stored and leaves the footer
                // tappable. Only an empty cursor ends paging.
                if (TextUtils.isEmpty(cursor)) {
                    setFooterNoMoreData();
                } else {
                    this.cursor = cursor;
                    setFooterViewEnable();
                }
            }
        } else {
            emptyView.hideView();
            if (TextUtils.isEmpty(someOneAddress)) {
                if (!TextUtils.isEmpty(cursor) && (!cursor.equals(this.cursor) || TextUtils.isEmpty(this.cursor))) {
                    this.cursor = cursor;
                    setFooterViewEnable();
                } else {
                    setFooterNoMoreData();
                }
            } else {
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
     * The footer spinner is shown only when rows exist, because the footer row exists only then.
     * The first load relies on the empty view's spinner instead.
     */
    private void getFromServer() {
        if (!ListUtils.isEmpty(picList)) {
            showProgress();
        }
        // A null accountID is sent as "All". The response handler uses the same mapping to match
        // replies to the current account.
        String from = accountID == null ? "All" : accountID;
        AttachmentApi.getAttachmentList(tokens, "image", someOneAddress, from, cursor, new HttpListener() {
            @Override
            public void onSucceed(final HttpResponse result, final RequestParams params) {
                // Replies that arrive after the fragment has been detached are dropped, so the
                // views are not touched.
                if (NewAttachmentPicFragment.this.isAdded()) {
                    String from = params.paramBundle.getString("from", null);
                    String fromAccount = accountID == null ? "All" : accountID;
                    // Drops a reply whose request "from" value no longer matches the current
                    // account. Such a reply belongs to a request made before changeAccount.
                    if (from.equals(fromAccount)) {
                        final JSONObject object = result.getResultJSONObject();
                        // A reply without an "attachments" key only updates the cursor and footer.
                        // picList and the cache are left unchanged.
                        if (object.containsKey("attachments")) {
                            final List<ServerAttachmentModel> serverTempFileList = result.parseArray(object.getJSONArray("attachments"), ServerAttachmentModel.class);
                            // Parsing happens in the callback, but translateData and
                            // handleFooterAndCursor touch views and adapter state, so they are
                            // posted to the main thread.
                            CommonUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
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

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                if (NewAttachmentPicFragment.this.isAdded()) {
                    // On failure the footer goes back to idle so the user can tap to retry with
                    // the same cursor. The empty view then reflects whether any rows are already
                    // shown.
                    setFooterViewEnable();
                    CommonUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (picList.isEmpty()) {
                                emptyView.setEmpty(R.mipmap.icon_empty_view_attachments, "no data");
                                emptyView.showEmpty();
                            } else {
                                emptyView.hideView();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds one section's thumbnails in the 4-column grid. The list is the section's attachment
     * list from NewAttachmentModel.
     */
    class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<AttachmentModel> attachmentModels;

        public ImageAdapter(List<AttachmentModel> attachmentModels) {
            this.attachmentModels = attachmentModels;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttachmentPicViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.view_item_attachments_grid_pic, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Loads the thumbnail through ImageCache, which shows a loading placeholder first and
            // an error image if the load fails.
            ImageCache.setImageView(((AttachmentPicViewHolder) holder).imgPic, attachmentModels.get(position).thumbNail, R.mipmap.ic_attachment_default_pic_loading, R.mipmap.ic_attachment_default_pic_error);
            ((AttachmentPicViewHolder) holder).imgPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The browser receives the whole section list and the tapped index, so it
                    // opens on that image and can page through the rest of the section.
                    getActivity().startActivity(ImageBrowserActivity.launchIntent(getActivity(), (ArrayList) attachmentModels, position, true));
                }
            });
        }

        @Override
        public int getItemCount() {
            return attachmentModels.size();
        }

        class AttachmentPicViewHolder extends RecyclerView.ViewHolder {
            ImageView imgPic;

            public AttachmentPicViewHolder(View itemView) {
                super(itemView);
                imgPic = (ImageView) itemView.findViewById(R.id.view_item_attachments_grid_pic_img);
            }
        }
    }
}
