/*
 * Shows the current account's offline attachments as a list of dated sections, each holding a
 * nested list of photo rows and file rows, and lets the user tick rows in an edit mode and delete
 * them. Data flows from AttachmentDao.getOfflineAttachment through translateData into setData,
 * which either creates the outer adapter or swaps its list, then toggles the empty view and the
 * edit bar. Each outer row binds a fresh inner adapter carrying the outer adapter's edit flag, so
 * switching mode on the outer adapter rebuilds every inner list. Inner row clicks add models to or
 * drop them from the fragment-wide checkModelList and update the counter. The remove action
 * deletes those files from disk and from the store, reloads and broadcasts
 * ACTION_NOTIFY_ATTACHMENTS, while an ACTION_REFRESH_FAVORITE broadcast reloads the list for the
 * stored account.
 */
package com.belrador.letterchat.ui.activities.attachments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.imagecache.ImageCache;
import com.common.lib.ui.BaseFragment;
import com.common.lib.utils.FileUtils;
import com.common.widgets.emptyview.EmptyView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.store.AttachmentDao;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.attachments.model.NewAttachmentModel;
import com.belrador.letterchat.ui.activities.attachments.view.SquareProgressView;
import com.belrador.letterchat.ui.activities.photobrowser.ImageBrowserActivity;
import com.belrador.letterchat.ui.views.chatbar.FileTypeUtils;
import com.belrador.letterchat.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener, so the edit bar's three buttons share one onClick that
 * dispatches on view id.
 */
public class NewAttachmentFavoriteFragment extends BaseFragment implements View.OnClickListener  {

    private EmptyView emptyView;
    private RecyclerView favoritesRecyclerView;
    private RelativeLayout rlEditContainer;

    private TextView txtEdit;
    private TextView txtCancel;
    private TextView txtNum;
    private TextView txtRemove;

    private NewAttachmentFavoriteItemAdapter mAdapter;

    /**
     * Outer sections, one NewAttachmentModel per date header. translateData replaces this
     * reference wholesale, and the outer adapter holds the list object it was last given.
     */
    private List<NewAttachmentModel> localFileList = new ArrayList<>();
    /**
     * Models ticked in edit mode, shared by every inner adapter. Its size is what txtNum shows,
     * and it is the input to removeCheckFiles. The contains checks in the click handlers keep each
     * model in it at most once.
     */
    private List<AttachmentModel> checkModelList = new ArrayList<>();

    private String emailAddress;
    private String tokens;

    /**
     * Key for AttachmentDao.getOfflineAttachment. Only changeAccount assigns it, so it holds null
     * until that method has run.
     */
    private String accountId;

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_REFRESH_FAVORITE");
    }

    @Override
    public void onReceive(String action, int what, Bundle data) {
        super.onReceive(action, what, data);
        // The isAdded check skips the reload while the fragment is not attached to an activity.
        // The reload reuses the account and tokens from the last changeAccount call.
        if (action.equals("ACTION_REFRESH_FAVORITE") && isAdded()) {
            changeAccount(accountId, tokens);
        }
    }

    /**
     * Stores the new id and tokens, empties the current sections and redraws them, then loads the
     * new account's attachments.
     */
    public void changeAccount(String accountId, String tokens) {
        this.tokens = tokens;
        this.accountId = accountId;
        localFileList.clear();
        // mAdapter stays null until the first setData, so a call before any load only clears the
        // list.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        translateData();
    }

    /**
     * Loads from the store on the calling thread. The returned list replaces the field, and
     * setData pushes it to the views.
     */
    private void translateData() {
        localFileList = AttachmentDao.getOfflineAttachment(accountId);
        setData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_attachment_pic_new;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        favoritesRecyclerView = (RecyclerView) parentView.findViewById(R.id.fragment_attachment_pic_new_recyclerView);
        emptyView = (EmptyView) parentView.findViewById(R.id.fragment_attachment_pic_new_emptyView);
        rlEditContainer = (RelativeLayout) parentView.findViewById(R.id.fragment_attachment_pic_new_rl_editContainer);
        txtEdit = (TextView) parentView.findViewById(R.id.fragment_attachment_pic_new_rl_editContainer_txt_edit);
        txtCancel = (TextView) parentView.findViewById(R.id.fragment_attachment_pic_new_rl_editContainer_txt_cancel);
        txtNum = (TextView) parentView.findViewById(R.id.fragment_attachment_pic_new_rl_editContainer_txt_num);
        txtRemove = (TextView) parentView.findViewById(R.id.fragment_attachment_pic_new_rl_editContainer_txt_remove);
        txtEdit.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
        txtRemove.setOnClickListener(this);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        emailAddress = getArguments().getString("email_address");
        tokens = getArguments().getString("tokens");
        translateData();
    }

    private void setData() {
        // The first call builds the outer adapter over localFileList and attaches it. Later calls
        // hand the new list over through changeData.
        if (mAdapter == null) {
            mAdapter = new NewAttachmentFavoriteItemAdapter(localFileList);
            favoritesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            favoritesRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.changeData(localFileList);
        }

        // With nothing to list, the edit bar is hidden as well, for example after the last
        // attachments have been removed.
        if (ListUtils.isEmpty(localFileList)) {
            emptyView.setEmpty(R.mipmap.icon_empty_view_attachments, "no data");
            emptyView.showEmpty();
            rlEditContainer.setVisibility(View.GONE);
        } else {
            emptyView.hideView();
            rlEditContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only swaps the bar's buttons. The adapter's edit flag is set by the edit case in onClick
     * before this is called.
     */
    private void switchToEditMode() {
        txtCancel.setVisibility(View.VISIBLE);
        txtNum.setVisibility(View.VISIBLE);
        txtRemove.setVisibility(View.VISIBLE);
        txtEdit.setVisibility(View.GONE);
    }

    /**
     * Restores the bar and turns the adapter's edit flag off. That rebinds every section, so the
     * inner adapters are rebuilt in normal mode.
     */
    private void switchToNormalMode() {
        txtCancel.setVisibility(View.GONE);
        txtNum.setVisibility(View.GONE);
        txtRemove.setVisibility(View.GONE);
        txtEdit.setVisibility(View.VISIBLE);

        if (mAdapter != null) {
            mAdapter.setMode(false);
        }
    }


    /**
     * Factory that stores the tokens and an email address in the arguments read back by init. The
     * account id is not among them and comes through changeAccount.
     */
    public static NewAttachmentFavoriteFragment getInstance(String tokens, String someoneEmailAddress) {
        NewAttachmentFavoriteFragment mInstance = new NewAttachmentFavoriteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email_address", someoneEmailAddress);
        bundle.putString("tokens", tokens);
        mInstance.setArguments(bundle);
        return mInstance;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_attachment_pic_new_rl_editContainer_txt_cancel:
                // Only the selection list and counter are reset here. Photo and file models drop
                // their checked flag on the rebind that switchToNormalMode triggers.
                checkModelList.clear();
                txtNum.setText(checkModelList.size() + "");
                switchToNormalMode();
                break;
            // The outer adapter switches first, so rebound rows show check boxes and get the
            // selection click handlers.
            case R.id.fragment_attachment_pic_new_rl_editContainer_txt_edit:
                if (mAdapter != null) {
                    mAdapter.setMode(true);
                }
                switchToEditMode();
                break;
            case R.id.fragment_attachment_pic_new_rl_editContainer_txt_remove:
                removeCheckFiles();
                break;
        }
    }

    /**
     * Deletes each checked model's local file when its path is set and the file exists. It then
     * removes the models from the store, clears the selection and resets the counter, leaves edit
     * mode, reloads from the store and broadcasts ACTION_NOTIFY_ATTACHMENTS with its numeric code.
     */
    private void removeCheckFiles() {
        File file;
        for (AttachmentModel e : checkModelList) {
            if (e.path != null) {
                file = new File(e.path);
                if (file.exists()) {
                    // The result of delete is not checked, and the store entry is removed below
                    // either way.
                    file.delete();
                }
            }
        }
        AttachmentDao.deleteAttachment(checkModelList);
        checkModelList.clear();
        txtNum.setText(checkModelList.size() + "");
        mAdapter.setMode(false);
        switchToNormalMode();
        // Reloading after the store delete makes the removed models drop out of the sections.
        translateData();
        AppContext.getBroadcast().sendBroadcast("ACTION_NOTIFY_ATTACHMENTS", 1048585);
    }

    /**
     * Outer adapter with one row per NewAttachmentModel. Each row shows the date header and a
     * nested RecyclerView for that date's attachments.
     */
    private class NewAttachmentFavoriteItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<NewAttachmentModel> mList;
        /**
         * Copied into each inner adapter when a row binds. A change reaches the inner lists only
         * through the full rebind that setMode triggers.
         */
        private boolean isEditMode = false;

        public NewAttachmentFavoriteItemAdapter(List<NewAttachmentModel> mList) {
            this.mList = mList;
        }

        /**
         * Clears the current list object itself, not a copy.
         */
        public void clearData() {
            if (mList != null) {
                mList.clear();
                notifyDataSetChanged();
            }
        }

        public void setMode(boolean editMode) {
            isEditMode = editMode;
            notifyDataSetChanged();
        }

        /**
         * Clears the old list, then adopts the passed list by reference, so later changes to that
         * list show up on the next notify.
         */
        public void changeData(List<NewAttachmentModel> list) {
            clearData();
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachment_pic, parent, false);
            return new NewAttachmentFavoriteItemViewHolder(view);
        }

        /**
         * Each bind creates a new inner adapter from the section's attachments and the current
         * edit flag. This is how a mode change reaches the inner rows, and it means the inner rows
         * and their click handlers are rebuilt on every outer rebind.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((NewAttachmentFavoriteItemViewHolder) holder).txtSection.setText(getItem(position).date);
            ((NewAttachmentFavoriteItemViewHolder) holder).itemRecyclerView.setAdapter
                    (new NewAttachmentFavoriteItemItemAdapter(getItem(position).attachments, isEditMode));
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        public NewAttachmentModel getItem(int position) {
            return mList.get(position);
        }

        class NewAttachmentFavoriteItemViewHolder extends RecyclerView.ViewHolder {
            public RecyclerView itemRecyclerView;
            public TextView txtSection;

            public NewAttachmentFavoriteItemViewHolder(View itemView) {
                super(itemView);
                itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.item_attachment_pic_recyclerView);
                // The layout manager is set once per holder, while the inner adapter is replaced
                // on every bind.
                itemRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                itemRecyclerView.setFocusable(false);
                txtSection = (TextView) itemView.findViewById(R.id.item_attachment_pic_section_txt);
            }
        }

    }

    /**
     * Inner adapter for one date section. It wraps each AttachmentModel in a new FileItemState,
     * but the models themselves are shared, so a checked flag set here is seen on the same object
     * held in checkModelList.
     */
    class NewAttachmentFavoriteItemItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<AttachmentFileFragment.FileItemState> mList = new ArrayList<>();
        private boolean isEditMode = false;

        /**
         * The list must not be null, since the loop iterates it directly. An empty list gives an
         * empty section.
         */
        public NewAttachmentFavoriteItemItemAdapter(List<AttachmentModel> list, boolean isEditMode) {
            for (AttachmentModel item : list) {
                AttachmentFileFragment.FileItemState itemState = new AttachmentFileFragment.FileItemState();
                itemState.item = item;
                mList.add(itemState);
            }
            this.isEditMode = isEditMode;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // getItemViewType returns 0 for photos. Any other type gets the file layout.
            if (viewType == 0) {
                View imgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachment_favorites_photo,
                        parent, false);
                holder = new ImageViewHolder(imgView);
            } else {
                View fileVIew = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_attachments_file_new,
                        parent, false);
                holder = new FileViewHolder(fileVIew);
            }
            return holder;
        }

        /**
         * Click listeners capture position as a final value and act on the row at its bind
         * position. notifyItemChanged rebinds that row, and the rebind installs fresh listeners.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            switch (this.getItemViewType(position)) {
                case 0:
                    ImageViewHolder imgHolder = (ImageViewHolder)holder;
                    if (isEditMode) {
                        imgHolder.checkBox.setVisibility(View.VISIBLE);
                    } else {
                        imgHolder.checkBox.setVisibility(View.GONE);
                        // Outside edit mode, image rows force their model unchecked. This is how
                        // leaving edit mode clears old selections for photos. File rows below do
                        // the same.
                        mList.get(position).item.checked = false;
                    }

                    // The checked flag picks the check box image. Out of edit mode the flag was
                    // just cleared, so the default image is shown.
                    if (mList.get(position).item.checked) {
                        imgHolder.checkBox.setBackgroundResource(R.mipmap.icon_recycler_select_checked);
                    } else {
                        imgHolder.checkBox.setBackgroundResource(R.mipmap.icon_recycler_select_default);
                    }

                    // The thumbnail loads through ImageCache, with separate images shown while
                    // loading and on error.
                    ImageCache.setImageView(imgHolder.imgPic, mList.get(position).item.thumbNail,
                            R.mipmap.ic_attachment_default_pic_loading, R.mipmap.ic_attachment_default_pic_error);
                    imgHolder.txtName.setText(mList.get(position).item.fromName);
                    imgHolder.txtSubject.setText(mList.get(position).item.subject);
                    imgHolder.txtFileName.setText(mList.get(position).item.title);
                    imgHolder.txtSize.setText(mList.get(position).item.formattedSize);
                    imgHolder.txtSize.setVisibility(View.GONE);

                    if (isEditMode) {
                        // An edit-mode click toggles the model's checked flag and keeps
                        // checkModelList in step. For example, tapping an unchecked photo while
                        // two items are already selected sets its flag, adds it to the list, and
                        // the counter shows 3. Tapping it again clears the flag, removes it and
                        // shows 2.
                        imgHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!mList.get(position).item.checked) {
                                    mList.get(position).item.checked = true;
                                    if (!checkModelList.contains(mList.get(position).item)) {
                                        checkModelList.add(mList.get(position).item);
                                    }
                                    notifyItemChanged(position);
                                    txtNum.setText(checkModelList.size() + "");
                                } else {
                                    mList.get(position).item.checked = false;
                                    if (checkModelList.contains(mList.get(position).item)) {
                                        checkModelList.remove(mList.get(position).item);
                                    }
                                    notifyItemChanged(position);
                                    txtNum.setText(checkModelList.size() + "");
                                }
                            }
                        });
                    } else {
                        imgHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A normal click opens the image browser on a one-item list
                                // holding only this photo, starting at index 0.
                                ArrayList<AttachmentModel> list = new ArrayList<>();
                                list.add(mList.get(position).item);
                                getActivity().startActivity(ImageBrowserActivity.launchIntent(getActivity(), list, 0, true));
                            }
                        });
                    }
                    break;
                case 1:
                    FileViewHolder fileHolder = (FileViewHolder) holder;
                    // Final so that the click listeners below can capture it.
                    final AttachmentFileFragment.FileItemState item = mList.get(position);
                    fileHolder.imgFileType.setImageResource(FileTypeUtils.getFileTypeIcon(item.item.suffixType));
                    fileHolder.txtFileName.setText(item.item.title);
                    fileHolder.txtFromName.setText(item.item.fromName);
                    fileHolder.txtSize.setText(mList.get(position).item.formattedSize);
                    fileHolder.txtSubject.setText(item.item.subject);
                    fileHolder.rlContainer.setTag(item);
                    fileHolder.txtSize.setVisibility(View.GONE);

                    fileHolder.rlRoot.setBackgroundColor(getResources().getColor(R.color.color_f1));
                    if (item.item.checked) {
                        fileHolder.checkBox.setBackgroundResource(R.mipmap.icon_recycler_select_checked);
                    } else {
                        fileHolder.checkBox.setBackgroundResource(R.mipmap.icon_recycler_select_default);
                    }

                    // Unlike the photo branch, the check box image is chosen before the flag is
                    // cleared here. Outside edit mode the box is hidden, so the image it carries
                    // does not show.
                    if (isEditMode) {
                        fileHolder.checkBox.setVisibility(View.VISIBLE);
                    } else {
                        fileHolder.checkBox.setVisibility(View.GONE);
                        item.item.checked = false;
                    }

                    // suffixType must be non-null, as length and toUpperCase are called on it.
                    // Labels longer than four characters fall back to FILE: "docx" (4) is shown as
                    // is, while "sketch" (6) shows FILE.
                    if (item.item.suffixType.length() > 4) {
                        fileHolder.txtFileType.setText("FILE");
                    } else {
                        fileHolder.txtFileType.setText(item.item.suffixType);
                    }

                    // Upper-casing makes the match case-insensitive, so "pdf" and "PDF" both get
                    // color_r. Every other type gets color_p.
                    if ("PDF".equals(item.item.suffixType.toUpperCase())) {
                        fileHolder.squareProgress.setProgressColor(getResources().getColor(R.color.color_r));
                    } else {
                        fileHolder.squareProgress.setProgressColor(getResources().getColor(R.color.color_p));
                    }

                    // path must be non-null, because the File constructor throws
                    // NullPointerException on null. The file is captured for the open action
                    // below.
                    final File file = new File(item.item.path);
                    // Favorites are stored offline, so they are always shown as fully downloaded
                    fileHolder.rlRoot.setBackgroundColor(getResources().getColor(R.color.color_w));
                    fileHolder.squareProgress.setProgress(100);

                    if (isEditMode) {
                        // Same toggle logic as the photo rows, but it works on the captured item
                        // instead of re-reading mList by position.
                        fileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!item.item.checked) {
                                    item.item.checked = true;
                                    if (!checkModelList.contains(item.item)) {
                                        checkModelList.add(item.item);
                                    }
                                    notifyItemChanged(position);
                                    txtNum.setText(checkModelList.size() + "");
                                } else {
                                    item.item.checked = false;
                                    if (checkModelList.contains(item.item)) {
                                        checkModelList.remove(item.item);
                                    }
                                    notifyItemChanged(position);
                                    txtNum.setText(checkModelList.size() + "");
                                }
                            }
                        });
                    } else {
                        fileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A normal click hands the local file to FileUtils.openFile, with
                                // the activity as context.
                                FileUtils.openFile(file, getActivity());
                            }
                        });
                    }

                    break;
            }

        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        // 0 = photo, 1 = other file
        @Override
        public int getItemViewType(int position) {
            // This must stay in step with the 0 and 1 cases in onCreateViewHolder and
            // onBindViewHolder, since a mismatch would cast a holder to the wrong type.
            return mList.get(position).item.isPhoto ? 0 : 1;
        }

        /**
         * Looks up each view of the file row layout once per holder, so binds reuse the same
         * references.
         */
        class FileViewHolder extends RecyclerView.ViewHolder {
            TextView txtFileType;
            TextView txtSize;
            ImageView imgFileType;
            TextView txtFromName;
            TextView txtSubject;
            TextView txtFileName;
            SquareProgressView squareProgress;
            RelativeLayout rlContainer;
            RelativeLayout rlRoot;
            ImageView checkBox;

            public FileViewHolder(View itemView) {
                super(itemView);
                txtFileType = (TextView) itemView.findViewById(R.id.view_item_attachments_file_new_txt_type);
                txtFileName = (TextView) itemView.findViewById(R.id.view_item_attachments_file_new_txt_fileName);
                rlContainer = (RelativeLayout) itemView.findViewById(R.id.view_item_attachments_file_new_rl_container);
                squareProgress = (SquareProgressView) itemView.findViewById(R.id.view_item_attachments_file_new_squareProgress);
                imgFileType = (ImageView) itemView.findViewById(R.id.view_item_attachments_file_new_img_type);
                txtFromName = (TextView) itemView.findViewById(R.id.view_item_attachments_file_new_txt_fromName);
                txtSize = (TextView) itemView.findViewById(R.id.view_item_attachments_file_new_txt_size);
                txtSubject = (TextView) itemView.findViewById(R.id.view_item_attachments_file_new_txt_subject);
                rlRoot = (RelativeLayout) itemView.findViewById(R.id.view_item_attachments_file_new_rl_root);
                checkBox = (ImageView) itemView.findViewById(R.id.view_item_attachments_file_new_checkBox);
            }
        }

        /**
         * Looks up each view of the photo row layout once per holder. rl is found here but not
         * used by the bind code shown.
         */
        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imgPic;
            TextView txtName;
            TextView txtSubject;
            TextView txtSize;
            RelativeLayout rl;
            TextView txtFileName;
            ImageView checkBox;

            public ImageViewHolder(View itemView) {
                super(itemView);
                imgPic = (ImageView) itemView.findViewById(R.id.item_attachment_favorites_photo_img);
                txtName = (TextView) itemView.findViewById(R.id.item_attachment_favorites_photo_txt_fromName);
                txtSubject = (TextView) itemView.findViewById(R.id.item_attachment_favorites_photo_txt_subject);
                txtSize = (TextView) itemView.findViewById(R.id.item_attachment_favorites_photo_txt_size);
                rl = (RelativeLayout) itemView.findViewById(R.id.item_attachment_favorites_photo_rl);
                txtFileName = (TextView) itemView.findViewById(R.id.item_attachment_favorites_photo_txt_fileName);
                checkBox = (ImageView) itemView.findViewById(R.id.item_attachment_favorites_photo_checkBox);
            }
        }
    }

}
