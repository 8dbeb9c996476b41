/*
 * Shows the attachments of one chat message as at most three rows, each with an icon chosen from
 * the file suffix, a title and a suffix label. When there are more than three attachments, it also
 * shows a show-all entry carrying the total count. setData picks a branch by list size. Each
 * branch sets every part of the three rows visible or gone, fills the visible rows from the first
 * models in list order, and binds click and long-click listeners. A click opens the local file
 * when it exists; otherwise it, like a long click, passes the message position to the listener.
 */
package com.belrador.letterchat.ui.views.messagelist;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.utils.FileUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.message.ChatMessageRecyclerAdapter;
import com.belrador.letterchat.ui.views.chatbar.FileTypeUtils;
import com.belrador.letterchat.utils.ListUtils;

import java.io.File;
import java.util.List;

public class AttachmentView extends FrameLayout {

    /**
     * Row containers, one per slot. Slot n shows modelList.get(n - 1), and only the containers
     * receive click and long-click listeners.
     */
    private RelativeLayout rlAttachmentView1;
    private RelativeLayout rlAttachmentView2;
    private RelativeLayout rlAttachmentView3;
    private TextView txtType1;
    private TextView txtTitle1;
    private TextView txtType2;
    private TextView txtTitle2;
    private TextView txtType3;
    private TextView txtTitle3;
    private ImageView imgFileType1;
    private ImageView imgFileType2;
    private ImageView imgFileType3;
    /**
     * Shown only when the list holds four or more models. Its text carries the total count, and a
     * tap forwards the message position.
     */
    private TextView txtShowAllFiles;

    /**
     * Each constructor chains into the three-argument one, so inflation and view lookup happen
     * once per instance whichever constructor the layout system uses.
     */
    public AttachmentView(Context context) {
        this(context, null);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * Inflating with this view as root attaches the layout's children directly under this
     * FrameLayout. initView depends on that, so it must run after inflation or every lookup
     * returns null.
     */
    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_attachments, this);
        initView();
    }

    /**
     * The ids are grouped per slot: a type label, a title and an icon for each of the three rows,
     * then the row containers and the show-all label.
     */
    private void initView() {
        txtType1 = (TextView) findViewById(R.id.view_attachments_rl_avatarContainer1_txt_fileType);
        txtTitle1 = (TextView) findViewById(R.id.view_attachments_rl_avatarContainer1_txt_title);
        imgFileType1 = (ImageView) findViewById(R.id.view_attachments_rl_avatarContainer1_img_fileType);
        txtType2 = (TextView) findViewById(R.id.view_attachments_rl_avatarContainer2_txt_fileType);
        txtTitle2 = (TextView) findViewById(R.id.view_attachments_rl_avatarContainer2_txt_title);
        imgFileType2 = (ImageView) findViewById(R.id.view_attachments_rl_avatarContainer2_img_fileType);
        txtType3 = (TextView) findViewById(R.id.view_attachments_rl_avatarContainer3_txt_fileType);
        txtTitle3 = (TextView) findViewById(R.id.view_attachments_rl_avatarContainer3_txt_title);
        imgFileType3 = (ImageView) findViewById(R.id.view_attachments_rl_avatarContainer3_img_fileType);
        rlAttachmentView1 = (RelativeLayout) findViewById(R.id.view_attachments_attachmentView1);
        rlAttachmentView2 = (RelativeLayout) findViewById(R.id.view_attachments_attachmentView2);
        rlAttachmentView3 = (RelativeLayout) findViewById(R.id.view_attachments_attachmentView3);
        txtShowAllFiles = (TextView) findViewById(R.id.view_attachments_txt_showAllFiles);
    }

    /**
     * position identifies the message in the adapter, not the attachment, so every listener call
     * from any row passes the same value. When ListUtils.isEmpty reports the list as empty,
     * nothing is touched and the views keep the state a previous call left them in.
     */
    public void setData(final List<AttachmentModel> modelList, final ChatMessageRecyclerAdapter.MessageRecyclerListener listener, final int position) {
        if (!ListUtils.isEmpty(modelList)) {
            int size = modelList.size();
            // Size 1 fills slot 1, size 2 fills slots 1 and 2, and size 3 fills all three. Any
            // larger size fills all three and adds show-all. For example, five models show indexes
            // 0, 1 and 2, plus a show-all count of 5.
            switch (size) {
                // Every part of slots 2 and 3, not only the containers, is set to GONE, and
                // show-all is hidden. This way a view that previously showed more attachments is
                // reduced to one row.
                case 1:
                    rlAttachmentView1.setVisibility(View.VISIBLE);
                    rlAttachmentView2.setVisibility(View.GONE);
                    rlAttachmentView3.setVisibility(View.GONE);
                    imgFileType1.setVisibility(View.VISIBLE);
                    imgFileType2.setVisibility(View.GONE);
                    imgFileType3.setVisibility(View.GONE);
                    txtTitle1.setVisibility(View.VISIBLE);
                    txtTitle2.setVisibility(View.GONE);
                    txtTitle3.setVisibility(View.GONE);
                    txtType1.setVisibility(View.VISIBLE);
                    txtType2.setVisibility(View.GONE);
                    txtType3.setVisibility(View.GONE);
                    txtShowAllFiles.setVisibility(View.GONE);

                    String suffixType1 = modelList.get(0).suffixType;
                    // The icon is chosen from the raw suffix before any relabelling below, so a
                    // long suffix still gets the icon FileTypeUtils returns for it.
                    imgFileType1.setImageResource(FileTypeUtils.getFileTypeIcon(suffixType1));
                    // Suffixes longer than five characters are shown as a generic label. "pdf" and
                    // "docx" stay as they are; a six-letter suffix is replaced. This branch uses
                    // the views_files string resource.
                    if(suffixType1 != null && suffixType1.length() > 5){
                        suffixType1 = getResources().getString(R.string.views_files);
                    }
                    txtTitle1.setText(modelList.get(0).title);
                    txtType1.setText(suffixType1);
                    // The listener reads modelList.get(0).path at click time, not at bind time.
                    // The file is opened through FileUtils with the context cast to Activity, so
                    // this view has to be inflated with an Activity context.
                    rlAttachmentView1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File file = new File(modelList.get(0).path);
                            if(file.exists()){
                                FileUtils.openFile(file, (Activity) getContext());
                            }
                            else{
                                // The file is not on disk, so the tap is handed to the adapter's
                                // listener with the message position.
                                listener.onBubbleClick(position);
                            }
                        }
                    });
                    // Returning true consumes the long press, so the click listener does not also
                    // fire when the finger lifts.
                    rlAttachmentView1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(listener != null){
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    break;
                // Slot 3 is hidden in every part, and slots 1 and 2 are filled from indexes 0 and
                // 1.
                case 2:
                    rlAttachmentView1.setVisibility(View.VISIBLE);
                    rlAttachmentView2.setVisibility(View.VISIBLE);
                    rlAttachmentView3.setVisibility(View.GONE);
                    imgFileType1.setVisibility(View.VISIBLE);
                    imgFileType2.setVisibility(View.VISIBLE);
                    imgFileType3.setVisibility(View.GONE);
                    txtTitle1.setVisibility(View.VISIBLE);
                    txtTitle2.setVisibility(View.VISIBLE);
                    txtTitle3.setVisibility(View.GONE);
                    txtType1.setVisibility(View.VISIBLE);
                    txtType2.setVisibility(View.VISIBLE);
                    txtType3.setVisibility(View.GONE);
                    txtShowAllFiles.setVisibility(View.GONE);

                    // The switch body is one block, so suffixType1, declared under case 1, is
                    // still in scope here. It is only reassigned here, because the earlier
                    // assignment does not apply when the switch jumps straight to this case.
                    suffixType1 = modelList.get(0).suffixType;
                    imgFileType1.setImageResource(FileTypeUtils.getFileTypeIcon(suffixType1));
                    if(suffixType1 != null && suffixType1.length() > 5){
                        suffixType1 = getResources().getString(R.string.views_files);
                    }

                    txtTitle1.setText(modelList.get(0).title);
                    txtType1.setText(suffixType1);
                    rlAttachmentView1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File file = new File(modelList.get(0).path);
                            if(file.exists()){
                                FileUtils.openFile(file, (Activity) getContext());
                            }
                            else{
                                listener.onBubbleClick(position);
                            }
                        }
                    });
                    rlAttachmentView1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(listener != null){
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });

                    // suffixType2 is declared here and reused by the later cases in the same way.
                    // Slot 2 mirrors slot 1 using index 1.
                    String suffixType2 = modelList.get(1).suffixType;
                    imgFileType2.setImageResource(FileTypeUtils.getFileTypeIcon(suffixType2));
                    if(suffixType2 != null && suffixType2.length() > 5){
                        suffixType2 = getResources().getString(R.string.views_files);
                    }
                    txtTitle2.setText(modelList.get(1).title);
                    txtType2.setText(suffixType2);
                    rlAttachmentView2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This opens the second attachment's file, but a missing file still
                            // reports the message position, exactly as slot 1 does.
                            File file = new File(modelList.get(1).path);
                            if(file.exists()){
                                FileUtils.openFile(file, (Activity) getContext());
                            }
                            else{
                                listener.onBubbleClick(position);
                            }
                        }
                    });
                    rlAttachmentView2.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(listener != null){
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    break;
                // All three slots are visible. Show-all stays hidden because every attachment
                // already has its own row.
                case 3:
                    rlAttachmentView1.setVisibility(View.VISIBLE);
                    rlAttachmentView2.setVisibility(View.VISIBLE);
                    rlAttachmentView3.setVisibility(View.VISIBLE);
                    imgFileType1.setVisibility(View.VISIBLE);
                    imgFileType2.setVisibility(View.VISIBLE);
                    imgFileType3.setVisibility(View.VISIBLE);
                    txtTitle1.setVisibility(View.VISIBLE);
                    txtTitle2.setVisibility(View.VISIBLE);
                    txtTitle3.setVisibility(View.VISIBLE);
                    txtType1.setVisibility(View.VISIBLE);
                    txtType2.setVisibility(View.VISIBLE);
                    txtType3.setVisibility(View.VISIBLE);
                    txtShowAllFiles.setVisibility(View.GONE);

                    suffixType1 = modelList.get(0).suffixType;
                    imgFileType1.setImageResource(FileTypeUtils.getFileTypeIcon(suffixType1));
                    if(suffixType1 != null && suffixType1.length() > 5){
                        suffixType1 = getResources().getString(R.string.views_files);
                    }
                    txtTitle1.setText(modelList.get(0).title);
                    txtType1.setText(suffixType1);
                    rlAttachmentView1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File file = new File(modelList.get(0).path);
                            if(file.exists()){
                                FileUtils.openFile(file, (Activity) getContext());
                            }
                            else{
                                listener.onBubbleClick(position);
                            }
                        }
                    });
                    rlAttachmentView1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(listener != null){
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });

                    suffixType2 = modelList.get(1).suffixType;
                    imgFileType2.setImageResource(FileTypeUtils.getFileTypeIcon(suffixType2));
                    if(suffixType2 != null && suffixType2.length() > 5){
                        suffixType2 = getResources().getString(R.string.views_files);
                    }
                    txtTitle2.setText(modelList.get(1).title);
                    txtType2.setText(suffixType2);
                    rlAttachmentView2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File file = new File(modelList.get(1).path);
                            if(file.exists()){
                                FileUtils.openFile(file, (Activity) getContext());
                            }
                            else{
                                listener.onBubbleClick(position);
                            }
                        }
                    });
                    rlAttachmentView2.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(listener != null){
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });

                    // suffixType3 is first declared here. Slot 3 shows index 2 with the same icon,
                    // label and listener rules as the other slots.
                    String suffixType3 = modelList.get(2).suffixType;
                    imgFileType3.setImageResource(FileTypeUtils.getFileTypeIcon(suffixType3));
                    if(suffixType3 != null && suffixType3.length() > 5){
                        suffixType3 = getResources().getString(R.string.views_files);
                    }
                    txtTitle3.setText(modelList.get(2).title);
                    txtType3.setText(suffixType3);
                    rlAttachmentView3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The path is read from index 2 when the click happens.
                            File file = new File(modelList.get(2).path);
                            if(file.exists()){
                                FileUtils.openFile(file, (Activity) getContext());
                            }
                            else{
                                listener.onBubbleClick(position);
                            }
                        }
                    });
                    rlAttachmentView3.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(listener != null){
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    break;
                // Reached only for sizes of four or more, because an empty list never enters the
                // switch. Only the first three models get rows; the rest are reachable only
                // through show-all.
                default:
                    rlAttachmentView1.setVisibility(View.VISIBLE);
                    rlAttachmentView2.setVisibility(View.VISIBLE);
                    rlAttachmentView3.setVisibility(View.VISIBLE);
                    imgFileType1.setVisibility(View.VISIBLE);
                    imgFileType2.setVisibility(View.VISIBLE);
                    imgFileType3.setVisibility(View.VISIBLE);
                    txtTitle1.setVisibility(View.VISIBLE);
                    txtTitle2.setVisibility(View.VISIBLE);
                    txtTitle3.setVisibility(View.VISIBLE);
                    txtType1.setVisibility(View.VISIBLE);
                    txtType2.setVisibility(View.VISIBLE);
                    txtType3.setVisibility(View.VISIBLE);
                    // Show-all is the only part whose visibility differs from the three-attachment
                    // case.
                    txtShowAllFiles.setVisibility(View.VISIBLE);
                    // The same three-slot filling as case 3 follows, so a change to how a row is
                    // bound has to be made in every branch.
                    suffixType1 = modelList.get(0).suffixType;
                    imgFileType1.setImageResource(FileTypeUtils.getFileTypeIcon(suffixType1));
                    if(suffixType1 != null && suffixType1.length() > 5){
                        suffixType1 = getResources().getString(R.string.views_files);
                    }
                    txtTitle1.setText(modelList.get(0).title);
                    txtType1.setText(suffixType1);
                    rlAttachmentView1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File file = new File(modelList.get(0).path);
                            if(file.exists()){
                                FileUtils.openFile(file, (Activity) getContext());
                            }
                            else{
                                listener.onBubbleClick(position);
                            }
                        }
                    });
                    rlAttachmentView1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(listener != null){
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });

                    suffixType2 = modelList.get(1).suffixType;
                    imgFileType2.setImageResource(FileTypeUtils.getFileTypeIcon(suffixType2));
                    if(suffixType2 != null && suffixType2.length() > 5){
                        suffixType2 = getResources().getString(R.string.views_files);
                    }
                    txtTitle2.setText(modelList.get(1).title);
                    txtType2.setText(suffixType2);
                    rlAttachmentView2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File file = new File(modelList.get(1).path);
                            if(file.exists()){
                                FileUtils.openFile(file, (Activity) getContext());
                            }
                            else{
                                listener.onBubbleClick(position);
                            }
                        }
                    });
                    rlAttachmentView2.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(listener != null){
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });

                    suffixType3 = modelList.get(2).suffixType;
                    imgFileType3.setImageResource(FileTypeUtils.getFileTypeIcon(suffixType3));
                    if(suffixType3 != null && suffixType3.length() > 5){
                        suffixType3 = getResources().getString(R.string.views_files);
                    }
                    txtTitle3.setText(modelList.get(2).title);
                    txtType3.setText(suffixType3);
                    rlAttachmentView3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File file = new File(modelList.get(2).path);
                            if(file.exists()){
                                FileUtils.openFile(file, (Activity) getContext());
                            }
                            else{
                                listener.onBubbleClick(position);
                            }
                        }
                    });
                    rlAttachmentView3.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(listener != null){
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    // The format receives the full list size, not the number of hidden files.
                    // Seven attachments pass 7, although only four are missing from the rows.
                    txtShowAllFiles.setText(String.format(getResources().getString(R.string.views_Show_All_Files), modelList.size()));
                    // Tapping show-all passes the message position to onBubbleClick, the same call
                    // a tap on a missing file makes.
                    txtShowAllFiles.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onBubbleClick(position);
                        }
                    });
                    break;
            }
        }
    }
}
