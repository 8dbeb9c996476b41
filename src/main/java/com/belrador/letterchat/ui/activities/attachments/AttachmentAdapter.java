/*
 * Backs a list of attachment rows, wrapping each AttachmentModel in a FileItemState that tracks
 * download status, percent and the pending HTTP call. getView draws the name, suffix, icon and a
 * square progress bar from that state. A tap on the row container opens the local file, starts a
 * download, or reports that one is already running. The download listener updates the same state
 * object from network callbacks and posts notifyDataSetChanged to the main thread, so the list
 * redraws from the new values.
 */
package com.belrador.letterchat.ui.activities.attachments;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.utils.FileUtils;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.AttachmentApi;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.attachments.view.SquareProgressView;
import com.belrador.letterchat.ui.views.chatbar.FileTypeUtils;
import com.belrador.letterchat.utils.CommonUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpFileListener;

public class AttachmentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Stays null until setItems or addItems runs. getCount treats null as empty, but getItem and
     * getView assume the list exists.
     */
    private List<AttachmentFileFragment.FileItemState> mList;

    public AttachmentAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * reset all data
     */
    public void setItems(List<AttachmentModel> list) {
        // Reuses the existing list instance, so a reference handed out by getMList sees the reset.
        // Each model gets a fresh FileItemState, so any download state held by the old entries is
        // dropped.
        if (mList != null)
            mList.clear();
        else
            mList = new ArrayList<>();
        for (AttachmentModel item : list) {
            AttachmentFileFragment.FileItemState state = new AttachmentFileFragment.FileItemState();
            state.item = item;
            mList.add(state);
        }
        notifyDataSetChanged();
    }

    /**
     * add data to tail
     */
    public void addItems(List<AttachmentModel> list) {
        if (mList == null)
            mList = new ArrayList<>();
        // Existing entries and their download state are kept. Duplicates are not filtered, so a
        // model passed twice gets two rows.
        for (AttachmentModel item : list) {
            AttachmentFileFragment.FileItemState state = new AttachmentFileFragment.FileItemState();
            state.item = item;
            mList.add(state);
        }
        notifyDataSetChanged();
    }

    /**
     * clear all data
     */
    public void clearAll(){
        // With no list yet there is nothing to clear and no redraw is requested.
        if (mList != null){
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are cleared or reset.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are rebound in full below, including the tag and the click listener,
            // so nothing from the previous position carries over.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_attachments_file,null);
        }
        TextView txtFileType = (TextView) convertView.findViewById(R.id.view_item_attachments_file_txt_type);
        TextView txtFileName = (TextView) convertView.findViewById(R.id.view_item_attachments_file_txt_title);
        RelativeLayout rlContainer = (RelativeLayout) convertView.findViewById(R.id.view_item_attachments_file_rl_container);
        SquareProgressView squareProgress = (SquareProgressView) convertView.findViewById(R.id.view_item_attachments_file_squareProgress);
        ImageView imgFileType = (ImageView) convertView.findViewById(R.id.view_item_attachments_file_img_type);
        final AttachmentFileFragment.FileItemState tempFileItem = mList.get(position);
        // The row and its container both carry the state object. The click listener reads it back
        // from the tag instead of capturing a position.
        convertView.setTag(tempFileItem);
        imgFileType.setImageResource(FileTypeUtils.getFileTypeIcon(tempFileItem.item.suffixType));
        rlContainer.setTag(tempFileItem);
        rlContainer.setOnClickListener(onClickListener);
        txtFileName.setText(tempFileItem.item.title);
        txtFileType.setText(tempFileItem.item.suffixType);

        // A failed item shows zero progress and has whatever was written at item.path deleted, so
        // a later tap finds no file and downloads again.
        if (tempFileItem.status == 3){//failed
            squareProgress.setProgress(0);
            if(!TextUtils.isEmpty(tempFileItem.item.path))
                FileUtils.delete(tempFileItem.item.path);
        }else if (tempFileItem.status == 2) {//loading
            squareProgress.setProgress(tempFileItem.percent);
        }else if(tempFileItem.status == 1){//finished
            squareProgress.setProgress(100);
        }else{
            // Any other status falls back to checking the disk, and an existing file at path shows
            // as complete; path must be non-null for this File.
            File file = new File(tempFileItem.item.path);
            if (file.exists()){
                squareProgress.setProgress(100);
            }else{
                squareProgress.setProgress(0);
            }
        }
        return convertView;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final AttachmentFileFragment.FileItemState item = (AttachmentFileFragment.FileItemState) v.getTag();
            // Any status other than loading either opens the file if it is present or downloads
            // it, so a failed item is retried with a tap.
            if (item.status != 2) {
                final File file = new File(item.item.path);
                if (file.exists()) {
                    // Casts the adapter's context, so the adapter must be built with an Activity
                    // for this branch to work.
                    FileUtils.openFile(file, (Activity) mContext);
                } else {
                    // The item is marked loading before the request starts, so a second tap during
                    // the download shows the loading toast instead of starting another request.
                    item.status = 2;
                    ToastUtils.showShortToast(mContext,mContext.getResources().getString(R.string.attachment_start_download));
                    item.httpCall = AttachmentApi.downloadAttachment(item.item.attachmentId, item.item.authToken, new HttpFileListener() {
                        int percent = 0;
                        @Override
                        public void onResponse(long contentlength, InputStream is, RequestParams tag) {
                            // A failed write to the file is routed through onFailure, so both
                            // error paths end in status 3 and the failure toast.
                            if (!FileUtils.copyToFile(is, file)) {
                                onFailure(0, null, null, tag);
                                return;
                            }
                            item.status = 1;
                            item.percent = 100;
                            item.httpCall = null;
                            // Callbacks may arrive off the main thread, so the redraw is posted
                            // instead of being called directly.
                            CommonUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void onProgress(final long current_pos, final long total_size, boolean is_done) {
                            // Float math gives a whole percent; for example, 512 of 2048 bytes
                            // gives 25. The redraw is skipped when the whole percent has not
                            // changed, so a large file triggers at most one refresh per percent
                            // step.
                            percent = (int) (current_pos * 1.0f / total_size * 100.0f);
                            if (percent != item.percent) {
                                item.percent = percent;
                                item.currentSize = current_pos;
                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int status_code, String error_msg, HttpResponse response, RequestParams tag) {
                            // Status 3 makes the next getView delete the file at path and show
                            // zero progress.
                            item.status = 3;
                            item.percent = 0;
                            CommonUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                    ToastUtils.showShortToast(mContext, mContext.getResources().getString(R.string.attachment_download_failed));
                                }
                            });
                        }
                    });
                }
            }else{// already downloading
                ToastUtils.showShortToast(mContext,mContext.getResources().getString(R.string.attachment_on_loading));
            }
        }
        
    };

    /**
     * Returns the live list, not a copy; changes made through it only show after
     * notifyDataSetChanged.
     */
    public List<AttachmentFileFragment.FileItemState> getMList(){
        return mList;
    }


}
