/*
 * Shows a message's attachments as a summary row for the first attachment, and, when there are
 * several, as a full list that swaps with the summary on tap. setData turns each CMAttachment into
 * an AttachmentModel with a status (-1 failed, 0 not downloaded, 1 downloaded, 2 downloading) and
 * a type (4 picture, 3 other). Until setData runs, the recycler view has no adapter. Both the
 * single-attachment summary and the list adapter run the same tap logic on those shared models:
 * start a download through AttachmentApi, cancel it and delete the partial file, or open the
 * finished file. The summary updates its views directly, while the list redraws through
 * notifyDataSetChanged.
 */
package com.belrador.letterchat.ui.activities.send;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.imagecache.ImageCache;
import com.common.lib.utils.FileUtils;
import com.common.widgets.recycler.FullHeightRecyclerView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.AttachmentApi;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.photobrowser.ImageBrowserActivity;
import com.belrador.letterchat.ui.utils.AttachmentUtil;
import com.belrador.letterchat.ui.views.chatbar.FileTypeUtils;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.ListUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpFileListener;

/**
 * Frame layout that hosts the inflated attachment layout. The summary row and the list rows read
 * and change the same AttachmentModel objects held in mList.
 */
public class MessageDetailAttachmentView extends FrameLayout {


    /**
     * Built by setData and null before it. Shared by the summary row, the adapter and
     * getChatFileModelList, so a status change made in one place is seen by the others.
     */
    private List<AttachmentModel> mList;
    private FullHeightRecyclerView recyclerView;
    private RelativeLayout rlOverview;
    private ImageView imgAvatar;
    private TextView txtTitle;
    private TextView txtSize;
    private TextView txtNum;
    private ImageView imgArrow;
    private ImageView imgStatus;
    private RelativeLayout rlImageFile;
    private TextView txtType;
    private ImageView imgFileType;
    private RelativeLayout rlStatus;
    private ImageView imgSingleStatus;
    private TextView singleCircleProgress;
    /**
     * Replaced by a new instance on every setData call.
     */
    private AttachmentAdapter mAdapter;

    public MessageDetailAttachmentView(Context context) {
        this(context, null);
    }

    public MessageDetailAttachmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The summary-row views live in the same inflated layout as the recycler view, so they are
     * found from this view directly. Setting the layout manager here leaves the recycler needing
     * only an adapter, which setData supplies.
     */
    public MessageDetailAttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_message_detail_attachment, this);
        recyclerView = (FullHeightRecyclerView) findViewById(R.id.view_message_detail_attachment_fullHeightRecyclerView);
        rlOverview = (RelativeLayout) findViewById(R.id.view_item_message_detail_attachment_rl_overview);
        imgAvatar = (ImageView) findViewById(R.id.view_item_message_detail_attachment_img_avatar);
        txtTitle = (TextView) findViewById(R.id.view_item_message_detail_attachment_txt_title);
        txtSize = (TextView) findViewById(R.id.view_item_message_detail_attachment_txt_size);
        txtNum = (TextView) findViewById(R.id.view_item_message_detail_attachment_txt_num);
        imgArrow = (ImageView) findViewById(R.id.view_item_message_detail_attachment_img_arrow);
        imgStatus = (ImageView) findViewById(R.id.view_item_message_detail_attachment_img_status);
        rlImageFile = (RelativeLayout) findViewById(R.id.view_item_message_detail_attachment_rl_file);
        txtType = (TextView) findViewById(R.id.view_item_message_detail_attachment_txt_type);
        rlStatus = (RelativeLayout) findViewById(R.id.view_item_message_detail_attachment_rl_status);
        imgSingleStatus = (ImageView) findViewById(R.id.view_item_message_detail_attachment_img_singleStatus);
        singleCircleProgress = (TextView) findViewById(R.id.view_item_message_detail_attachment_img_singleProcess);
        imgFileType = (ImageView) findViewById(R.id.view_item_message_detail_attachment_img_fileType);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public void setData(List<CMAttachment> list, String authToken, final  String msgId) {
        // Throws a NullPointerException on an empty list rather than showing nothing. Callers must
        // pass at least one attachment, because mList.get(0) below depends on it.
        if (ListUtils.isEmpty(list)) throw new NullPointerException("attachment list is empty");
        mList = new ArrayList<>();
        for (CMAttachment e : list) {
            // Each model gets the thumbnail URL, the absolute local path where the download will
            // be written, the attachment id, size and name.
            AttachmentModel temp = new AttachmentModel(e.thumbnailUrl,
                    e.getLocalPath().getAbsolutePath(),
                    e.id, e.size, e.name);
            // status: -1 failed, 0 not downloaded, 1 downloaded, 2 downloading
            //attachment已下载
            if (e.getLocalPath().exists()) {
                // The only test for "downloaded" is whether a file exists at the local path. This
                // is why the cancel branches below delete the partial file.
                temp.status = 1;
            } else {
                //未下载
                temp.status = 0;
            }
            // type: 4 picture, 3 other file
            if (AttachmentUtil.isPhotos(e.contentType)) {
                // The type decides how openFile shows the attachment: type 4 goes to the image
                // browser, and anything else goes to FileUtils.openFile.
                temp.type = 4;
            } else {
                temp.type = 3;
            }
            // Each model carries the token so its own download call can send it.
            temp.authToken = authToken;
            mList.add(temp);
        }
        // The message id is kept by the adapter only for the analytics events its download
        // callbacks post.
        mAdapter = new AttachmentAdapter(msgId);
        recyclerView.setAdapter(mAdapter);
        // The summary always describes the first attachment. The model is final so the click
        // listener and download callbacks below share this one object, which is also position 0 in
        // the list.
        final AttachmentModel temp = mList.get(0);
        // Without a thumbnail URL, the cover shows a purple shape plus the file suffix text and a
        // type icon, both derived from the title. With one, the suffix views are hidden and the
        // image is loaded through ImageCache with loading and error placeholders.
        if (TextUtils.isEmpty(temp.thumbNail)) {
            imgAvatar.setImageResource(R.drawable.shape_purple);
            rlImageFile.setVisibility(View.VISIBLE);
            txtType.setVisibility(View.VISIBLE);
            txtType.setText(FileUtils.getFileSuffix(temp.title));
            imgFileType.setImageResource(FileTypeUtils.getFileTypeIcon(FileUtils.getFileSuffix(temp.title)));
        } else {
            rlImageFile.setVisibility(View.GONE);
            ImageCache.setImageView(imgAvatar, temp.thumbNail, R.mipmap.ic_attachment_default_pic_loading, R.mipmap.ic_attachment_default_pic_error);
            txtType.setVisibility(View.GONE);
        }
        txtTitle.setText(temp.title);
        txtSize.setText(temp.formattedSize);
        // With several attachments, the summary shows the count and an arrow, and a tap only
        // expands the list. Collapsing is done by the up-arrow on the list's first row.
        if (mList.size() > 1) {
            txtNum.setVisibility(View.VISIBLE);
            txtNum.setText("" + mList.size());
            imgArrow.setVisibility(View.VISIBLE);
            imgStatus.setVisibility(GONE);
            rlOverview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-checks mList at click time, since a later setData may have replaced the
                    // list.
                    if (mList.size() > 1) {
                        rlOverview.setVisibility(GONE);
                        recyclerView.setVisibility(VISIBLE);
                    }
                }
            });
        } else {
            // With one attachment, the summary row itself becomes the download control: the count
            // is hidden and the single-status icon shows either done or download.
            txtNum.setVisibility(View.GONE);
            rlStatus.setVisibility(View.VISIBLE);
            imgStatus.setVisibility(GONE);
            imgSingleStatus.setVisibility(VISIBLE);
            if (temp.status == 1) {
                imgSingleStatus.setImageResource(R.mipmap.ic_message_detail_download_done);
            } else {
                imgSingleStatus.setImageResource(R.mipmap.ic_download);
            }
            rlOverview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status chooses the action: 0 or -1 start a download, 1 opens the file, 2
                    // cancels the download in progress.
                    switch (temp.status) {
                        case 0:
                        case -1:
                            // The downloading image is set but hidden at once. While the download
                            // runs, the percentage text takes its place, starting at "0%".
                            imgSingleStatus.setImageResource(R.mipmap.ic_message_downloading);
                            imgSingleStatus.setVisibility(GONE);
                            singleCircleProgress.setVisibility(VISIBLE);
                            singleCircleProgress.setText("0%");
                            // Status becomes 2 before the request starts, so a second tap takes
                            // the cancel branch instead of starting another download.
                            temp.status = 2;
                            //调下载接口
                            temp.httpCall = AttachmentApi.downloadAttachment(temp.attachmentId, temp.authToken, new HttpFileListener() {
                                @Override
                                public void onResponse(long totalSize, InputStream inputStream, RequestParams requestParams) {
                                    // Writes the response stream to the model's local path. If the
                                    // copy fails, onFailure is called with code 0, so the row ends
                                    // in the failed state unless the user had cancelled.
                                    File file = new File(temp.path);
                                    if (!FileUtils.copyToFile(inputStream, file)) {
                                        onFailure(0, null, null, requestParams);
                                    }
                                }

                                @Override
                                public void onProgress(final long currentSize, long totalSize, boolean completed) {
                                    // On completion, an analytics event with value 1 is posted and
                                    // the model is marked downloaded. httpCall is cleared, so a
                                    // later tap opens the file instead of cancelling. View changes
                                    // go through CommonUtils.runOnMainThread.
                                    if (completed) {
                                        AnalyticsManager.getInstance().postEvent("Detail.attachment_download", 1, msgId);
                                        temp.status = 1;
                                        temp.httpCall = null;
                                        CommonUtils.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                imgSingleStatus.setVisibility(VISIBLE);
                                                singleCircleProgress.setVisibility(GONE);
                                                imgSingleStatus.setImageResource(R.mipmap.ic_message_detail_download_done);
                                            }
                                        });
                                    } else {
                                        temp.status = 2;
                                        CommonUtils.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The percentage uses the model's totalSize, not the
                                                // callback's totalSize argument. For example, 512 of
                                                // 2048 gives 512/2048.0 = 0.25, times 100 is 25,
                                                // shown as "25%". A zero totalSize makes the float
                                                // division infinite, or NaN at 0/0, and the int cast
                                                // turns these into Integer.MAX_VALUE or 0.
                                                singleCircleProgress.setText((int) (currentSize / (temp.totalSize * 1.f) * 100.f) + "%");
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(int i, String errorMsg, HttpResponse httpResponse, RequestParams requestParams) {
                                    // activeCancelHttpCall tells a user cancel apart from a real
                                    // error. A cancel resets status to 0 and clears the flag with
                                    // no analytics. Any other failure posts event value 2 and sets
                                    // status -1.
                                    if (temp.activeCancelHttpCall) {
                                        temp.status = 0;
                                        temp.activeCancelHttpCall = false;
                                    } else {
                                        AnalyticsManager.getInstance().postEvent("Detail.attachment_download", 2, msgId);
                                        temp.status = -1;
                                    }
                                    CommonUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            singleCircleProgress.setVisibility(GONE);
                                            singleCircleProgress.setText("");
                                            // Only the failed case changes visibility here. After
                                            // a cancel, the download icon was already made visible
                                            // by the cancel branch.
                                            if (temp.status == -1) {
                                                imgSingleStatus.setVisibility(VISIBLE);
                                                imgSingleStatus.setImageResource(R.mipmap.ic_message_detail_download_failed);
                                            } else {
                                                imgSingleStatus.setImageResource(R.mipmap.ic_download);
                                            }
                                        }
                                    });
                                }
                            });
                            break;
                        case 1:
                            openFile(temp);
                            //open file
                            break;
                        case 2:
                            // Cancelling deletes any partial file, so the existence check in a
                            // later setData won't count it as downloaded. It also sets
                            // activeCancelHttpCall, so a failure callback caused by the cancel
                            // resets to 0 instead of showing failure. Nothing happens if no call
                            // is stored.
                            if (temp.httpCall != null) {
                                temp.httpCall.cancel();
                                File f = new File(temp.path);
                                if (f.exists()) f.delete();
                                temp.activeCancelHttpCall = true;
                                temp.httpCall = null;
                                temp.status = 0;
                                imgSingleStatus.setVisibility(VISIBLE);
                                singleCircleProgress.setVisibility(GONE);
                                singleCircleProgress.setText("");
                                imgSingleStatus.setImageResource(R.mipmap.ic_download);
                            }
                            break;
                    }
                }
            });
            // INVISIBLE rather than GONE, so the arrow still takes up its space in the row.
            imgArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pictures open in ImageBrowserActivity as a one-item list starting at index 0. Other files go
     * to FileUtils.openFile, which needs this view's context to be an Activity, or the cast throws
     * ClassCastException.
     */
    private void openFile(AttachmentModel model) {
        if (model.type == 4) {
            ArrayList<AttachmentModel> fileModel = new ArrayList<>();
            fileModel.add(model);
            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), fileModel, 0, false));
        } else {
            FileUtils.openFile(new File(model.path), ((Activity) getContext()));
        }
    }


    /**
     * Returns the live shared list, not a copy, so callers see status changes. It is null before
     * setData.
     */
    public List<AttachmentModel> getChatFileModelList(){
        return mList;
    }

    /**
     * Inner adapter that reads the outer view's mList and switches the outer summary and recycler
     * views.
     */
    class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        String messageId ;

        public AttachmentAdapter(String msgId) {
            messageId = msgId ;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false, because the RecyclerView adds the row itself.
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_item_message_detail_attachment, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            final AttachmentModel temp = mList.get(position);
            // Same thumbnail-or-suffix rule as the summary row in setData.
            if (TextUtils.isEmpty(temp.thumbNail)) {
                myViewHolder.imgCover.setImageResource(R.drawable.shape_purple);
                myViewHolder.txtType.setVisibility(View.VISIBLE);
                myViewHolder.rlFile.setVisibility(View.VISIBLE);
                myViewHolder.txtType.setText(FileUtils.getFileSuffix(temp.title));
                myViewHolder.imgFileType.setImageResource(FileTypeUtils.getFileTypeIcon(FileUtils.getFileSuffix(temp.title)));
            } else {
                myViewHolder.rlFile.setVisibility(View.GONE);
                myViewHolder.txtType.setVisibility(View.GONE);
                ImageCache.setImageView(myViewHolder.imgCover, temp.thumbNail, R.mipmap.ic_attachment_default_pic_loading, R.mipmap.ic_attachment_default_pic_error);
            }
            myViewHolder.txtTitle.setText(temp.title);
            myViewHolder.txtSize.setText(temp.formattedSize);
            // Visibility is reset on every bind because holders are recycled. Only status 2 then
            // swaps the icon for the percentage text.
            myViewHolder.imgStatus.setVisibility(View.VISIBLE);
            myViewHolder.progressCircleBar.setVisibility(View.GONE);
            switch (temp.status) {
                case 0:
                    myViewHolder.progressCircleBar.setText("");
                    myViewHolder.imgStatus.setImageResource(R.mipmap.ic_download);
                    break;
                case -1:
                    myViewHolder.progressCircleBar.setText("");
                    myViewHolder.imgStatus.setImageResource(R.mipmap.ic_message_detail_download_failed);
                    break;
                case 1:
                    myViewHolder.progressCircleBar.setText("");
                    myViewHolder.imgStatus.setImageResource(R.mipmap.ic_message_detail_download_done);
                    break;
                case 2:
                    myViewHolder.imgStatus.setVisibility(View.GONE);
                    myViewHolder.progressCircleBar.setVisibility(View.VISIBLE);
                    // Shows the percentage that the progress callback last stored in the model.
                    myViewHolder.progressCircleBar.setText(temp.downloadPercentNum + "%");
                    break;
            }
            // Only the first row shows the up-arrow, which hides the list and brings back the
            // summary. Other rows clear the listener, since a recycled holder may still have the
            // first row's listener.
            if (position == 0) {
                myViewHolder.imgArrow.setVisibility(View.VISIBLE);
                myViewHolder.imgArrow.setImageResource(R.mipmap.icon_title_arraw_up);
                myViewHolder.imgArrow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerView.setVisibility(GONE);
                        rlOverview.setVisibility(VISIBLE);
                    }
                });
            } else {
                myViewHolder.imgArrow.setOnClickListener(null);
                myViewHolder.imgArrow.setVisibility(View.INVISIBLE);
            }
            myViewHolder.rlLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status is set to 2 and the list redrawn before the request, so the row shows
                    // progress at once and a repeat tap cancels.
                    if (temp.status == 0 || temp.status == -1) {
                        //调下载接口
                        temp.status = 2;
                        notifyDataSetChanged();
                        temp.httpCall = AttachmentApi.downloadAttachment(temp.attachmentId, temp.authToken, new HttpFileListener() {
                            @Override
                            public void onResponse(long totalSize, InputStream inputStream, RequestParams requestParams) {
                                File file = new File(temp.path);
                                if (!FileUtils.copyToFile(inputStream, file)) {
                                    onFailure(0, null, null, requestParams);
                                }
                            }

                            @Override
                            public void onProgress(final long currentSize, long totalSize, boolean completed) {
                                // Unlike the summary row, the list stores progress in the model
                                // and redraws the whole list on the main thread after every
                                // progress callback.
                                if (completed) {
                                    AnalyticsManager.getInstance().postEvent("Detail.attachment_download", 1, messageId);
                                    temp.status = 1;
                                    temp.httpCall = null;
                                } else {
                                    temp.status = 2;
                                    // Same formula as the summary: 300 of 1200 gives 0.25 * 100 =
                                    // 25, stored as 25 and shown as "25%" on the next bind.
                                    temp.downloadPercentNum = (int) (currentSize / (temp.totalSize * 1.f) * 100.f);
                                }
                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });

                            }

                            @Override
                            public void onFailure(int i, String errorMsg, HttpResponse httpResponse, RequestParams requestParams) {
                                // Same cancel-versus-error rule as the summary: a user cancel
                                // returns to 0 without analytics, and a real failure posts event
                                // value 2 and shows the failed icon.
                                if (temp.activeCancelHttpCall) {
                                    temp.status = 0;
                                    temp.activeCancelHttpCall = false;
                                } else {
                                    AnalyticsManager.getInstance().postEvent("Detail.attachment_download", 2, messageId);
                                    temp.status = -1;
                                }
                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    } else if (temp.status == 1) {
                        //open file
                        openFile(temp);
                    } else if (temp.status == 2) {
                        // Status is reset to 0 and the partial file deleted, so the next tap
                        // starts a fresh download. Clearing httpCall stops this branch from
                        // running twice for one download.
                        if (temp.httpCall != null) {
                            temp.status = 0;
                            temp.httpCall.cancel();
                            File f = new File(temp.path);
                            if (f.exists()) f.delete();
                            temp.httpCall = null;
                            temp.activeCancelHttpCall = true;
                            CommonUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports no rows until setData has built the list.
            return mList == null ? 0 : mList.size();
        }

        /**
         * Caches the row's views. The count text is always hidden here, since only the summary row
         * shows a count.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView imgCover;
            private TextView txtTitle;
            private TextView txtSize;
            private TextView txtNum;
            private ImageView imgArrow;
            private ImageView imgStatus;
            private RelativeLayout rlFile;
            private TextView txtType, progressCircleBar;
            private ImageView imgFileType;
            private RelativeLayout rlLayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                rlLayout = (RelativeLayout) itemView.findViewById(R.id.view_item_message_detail_attachment_rl_overview);
                imgCover = (ImageView) itemView.findViewById(R.id.view_item_message_detail_attachment_img_avatar);
                imgArrow = (ImageView) itemView.findViewById(R.id.view_item_message_detail_attachment_img_arrow);
                imgStatus = (ImageView) itemView.findViewById(R.id.view_item_message_detail_attachment_img_status);
                txtTitle = (TextView) itemView.findViewById(R.id.view_item_message_detail_attachment_txt_title);
                txtSize = (TextView) itemView.findViewById(R.id.view_item_message_detail_attachment_txt_size);
                txtType = (TextView) itemView.findViewById(R.id.view_item_message_detail_attachment_txt_type);
                txtNum = (TextView) itemView.findViewById(R.id.view_item_message_detail_attachment_txt_num);
                rlFile = (RelativeLayout) itemView.findViewById(R.id.view_item_message_detail_attachment_rl_file);
                // A TextView that shows the download percentage in place of the status icon.
                progressCircleBar = (TextView) itemView.findViewById(R.id.view_item_message_detail_attachment_img_process);
                imgFileType = (ImageView) itemView.findViewById(R.id.view_item_message_detail_attachment_img_fileType);
                txtNum.setVisibility(View.GONE);
            }
        }
    }
}
