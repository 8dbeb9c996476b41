/*
 * Shows one attachment's details and lets the user download it, cancel the download, open the
 * file, forward it or move it to another folder. The FileItemState arrives in the intent and holds
 * the status, percent, current size and pending call. fileExisted, fileNotExisted and
 * fileOnLoading each redraw the cover, progress, tips, open link and button from that state.
 * initData picks the starting view by comparing the file on disk with the stored total size, and
 * the button handler switches between downloadItemFile and cancelling. Download callbacks update
 * the state and post one of the three redraw methods to the main thread, while fileExsit gates the
 * forward and save menu entries.
 */
package com.belrador.letterchat.ui.activities.attachments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.FileUtils;
import com.common.lib.utils.ToastUtils;
import com.common.widgets.filebrowser.FileBrowserActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.AttachmentApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.store.AttachmentDao;
import com.belrador.letterchat.ui.activities.attachments.view.SquareProgressView;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.layout.PortraitView;
import com.belrador.letterchat.ui.views.chatbar.FileTypeUtils;
import com.belrador.letterchat.utils.CommonUtils;

import java.io.File;
import java.io.InputStream;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpFileListener;

public class AttachmentFileDetailActivity extends BaseActivity {

    private ImageView imgType;
    private ImageView imgCover;
    private RelativeLayout rlInfo;
    private PortraitView imgAvatar;
    private TextView txtFileType;
    private TextView txtTitle;
    private TextView txtFromName;
    private TextView txtSubject;
    private TextView txtSnippet;
    private TextView txtSize;
    private TextView txtProgress;
    private TextView txtTips;
    private TextView txtOpenFile;
    private Button btnCancel;
    private SquareProgressView squareProgressView;

    /**
     * Read from the "item" extra in initBundleExtra. It must be set before initTitle and initData,
     * which dereference it.
     */
    private AttachmentFileFragment.FileItemState itemModel;
    /**
     * Set when the user cancels. If a completion still reaches fileExisted afterwards, the view is
     * reset to not-downloaded and the flag is cleared.
     */
    private boolean activeCancel = false;
    /**
     * True once the file is known to be complete on disk. The forward and save menu items act only
     * when it is set and otherwise ask the user to download first.
     */
    private boolean fileExsit = false;

    /**
     * The state object travels as a Serializable extra under "item", which initBundleExtra reads
     * back.
     */
    public static void start(Context context,AttachmentFileFragment.FileItemState item) {
        Intent intent = new Intent(context, AttachmentFileDetailActivity.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_attachment_file_detail;
    }

    @Override
    protected void initBundleExtra() {
        itemModel = (AttachmentFileFragment.FileItemState) getIntent().getSerializableExtra("item");
    }

    @Override
    protected void initTitle(NavBarView navBar) {
        navBar.setTitle(itemModel.item.title);
        setBackPressed();
        navBar.setMoreDefaultResId(R.mipmap.icon_title_more);
        navBar.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
                // Ids 1 and 2 are matched in onOptionsItemSelected below.
                menu.addItem(1, 0, getResources().getString(R.string.attachment_Forward),false);
                menu.addItem(2, 0, getResources().getString(R.string.attachment_Save_to_Folder),false);
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {}

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                int itemId = item.getItemId();
                if (itemId == 1) {
                    if (fileExsit)
                        EmailEditActivity.startForwardIntent(AttachmentFileDetailActivity.this,itemModel.item);
                    else
                        ToastUtils.showShortToast(AttachmentFileDetailActivity.this,getResources().getString(R.string.attachment_Please_download_first));
                } else if (itemId == 2) {
                    // Request code 1000 is the one onActivityResult checks before moving the file
                    // into the chosen folder.
                    if (fileExsit)
                        FileBrowserActivity.launchFileBrowserWithPath(AttachmentFileDetailActivity.this,1000);
                    else
                        ToastUtils.showShortToast(AttachmentFileDetailActivity.this,getResources().getString(R.string.attachment_Please_download_first));
                }
                return false;
            }
        });
        navBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
    }

    @Override
    protected void findViewById() {
        squareProgressView = (SquareProgressView) findViewById(R.id.activity_attachment_file_detail_squareProgress);
        imgType = (ImageView) findViewById(R.id.activity_attachment_file_detail_img_type);
        imgAvatar = (PortraitView) findViewById(R.id.activity_attachment_file_detail_rl_info_img_avatar);
        rlInfo = (RelativeLayout) findViewById(R.id.activity_attachment_file_detail_rl_info);
        txtFileType =(TextView) findViewById(R.id.activity_attachment_file_detail_txt_type);
        txtTitle = (TextView) findViewById(R.id.activity_attachment_file_detail_txt_title);
        txtProgress = (TextView) findViewById(R.id.activity_attachment_file_detail_txt_progress);
        btnCancel = (Button) findViewById(R.id.activity_attachment_file_detail_btn_cancel);
        txtFromName = (TextView) findViewById(R.id.activity_attachment_file_detail_rl_info_txt_name);
        txtSubject = (TextView) findViewById(R.id.activity_attachment_file_detail_rl_info_txt_subject);
        txtSnippet = (TextView) findViewById(R.id.activity_attachment_file_detail_rl_info_txt_snippet);
        txtSize = (TextView) findViewById(R.id.activity_attachment_file_detail_rl_info_txt_size);
        txtTips = (TextView) findViewById(R.id.activity_attachment_file_detail_txt_tips);
        txtOpenFile = (TextView) findViewById(R.id.activity_attachment_file_detail_txt_openFile);
        imgCover = (ImageView) findViewById(R.id.activity_attachment_file_detail_img_cover);
        // The cover colour is semi-transparent and depends on night mode. The cover is hidden once
        // the file is downloaded or downloading.
        if (AppContext.getInstance().commonSetting.getNightMode())
            imgCover.setBackgroundColor(0x66000000);
        else
            imgCover.setBackgroundColor(0x7FEFF3F7);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000
                && resultCode == RESULT_OK){
            File file = new File(itemModel.item.path);
            // The target is the chosen directory plus the current file name; for example, "a.pdf"
            // and a chosen "/x/Docs" give "/x/Docs/a.pdf". Choosing the folder that already holds
            // the file does nothing.
            String tempPath = data.getStringExtra("path") + "/" + file.getName();
            if (file.getAbsolutePath().equals(tempPath))
                return;
            // If the source file is gone, nothing is copied. If the copy throws, the exception is
            // printed and the stored path stays unchanged.
            if (file.exists()){
                try {
                    FileUtils.copyFile(file.getAbsolutePath(),tempPath);
                    // Runs only after the copy succeeded: the stored path and size switch
                    // to the target and the source file is deleted.
                    itemModel.item.path = tempPath;
                    itemModel.item.totalSize = new File(tempPath).length();
                    CMAttachment cmAttachment = new CMAttachment(itemModel.item);
                    AttachmentDao.insertOrUpdateAttachment(cmAttachment);
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void fileExisted() {
        // The broadcast is sent even after a cancel, so listeners refresh in both cases.
        AppContext.getBroadcast().sendBroadcast("ACTION_NOTIFY_ATTACHMENTS", 1048585);
        if (!activeCancel) {
            fileExsit = true;
            // Persists the attachment record with its current path once the download is shown as
            // complete.
            AttachmentDao.insertOrUpdateAttachment(new CMAttachment(itemModel.item));
            imgCover.setVisibility(View.GONE);
            squareProgressView.setProgress(100);
            txtTips.setVisibility(View.VISIBLE);
            txtProgress.setText("");
            txtOpenFile.setVisibility(View.VISIBLE);
            txtProgress.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }else {
            // A completion that lands after a cancel is shown as not downloaded, and fileExsit is
            // left as it was.
            fileNotExisted();
            activeCancel = false;
        }
    }

    private void fileNotExisted() {
        imgCover.setVisibility(View.VISIBLE);
        // Resets the progress fields so the next download's size text starts from zero.
        itemModel.currentSize = 0;
        itemModel.percent = 0;
        squareProgressView.setProgress(0);
        txtTips.setVisibility(View.GONE);
        txtOpenFile.setVisibility(View.GONE);
        txtProgress.setVisibility(View.GONE);
        txtProgress.setText("");
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setText(getResources().getString(R.string.others_Start_Downloading));
        btnCancel.setTextColor(getResources().getColor(R.color.color_a));
    }

    private void fileOnLoading() {
        imgCover.setVisibility(View.GONE);
        squareProgressView.setProgress(itemModel.percent);
        txtTips.setVisibility(View.GONE);
        txtOpenFile.setVisibility(View.GONE);
        txtProgress.setVisibility(View.VISIBLE);
        // Shows the bytes received so far over the item's formatted total size.
        txtProgress.setText(FileUtils.formetFileSize(itemModel.currentSize) + "/" + itemModel.item.formattedSize);
        btnCancel.setText(getResources().getString(R.string.others_CANCEL));
        btnCancel.setTextColor(getResources().getColor(R.color.color_b));
        btnCancel.setVisibility(View.VISIBLE);
    }

    private void downloadItemFile(final File file) {
        // Clears any leftover cancel flag so this download's completion is shown as finished.
        activeCancel = false;
        fileOnLoading();
        itemModel.status = 2;
        ToastUtils.showShortToast(AttachmentFileDetailActivity.this, getResources().getString(R.string.others_Start_Downloading));
        itemModel.httpCall = AttachmentApi.downloadAttachment(itemModel.item.attachmentId, itemModel.item.authToken, new HttpFileListener() {
            int percent = 0;
            @Override
            public void onResponse(long contentlength, InputStream is, RequestParams tag) {
                // A failed write is routed through onFailure, so it ends in the same reset view
                // and toast as a network error.
                if (!FileUtils.copyToFile(is, file)) {
                    onFailure(0, null, null, tag);
                    return;
                }
                itemModel.status = 1;
                itemModel.percent = 100;
                itemModel.httpCall = null;
                CommonUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        fileExisted();
                    }
                });
            }

            @Override
            public void onProgress(final long current_pos, final long total_size, boolean is_done) {
                // The whole percent is computed the same way as in the list adapter. currentSize
                // is updated only when that percent changes, so although the view is redrawn on
                // every callback, the size text advances in percent steps.
                percent = (int) (current_pos * 1.0f / total_size * 100.0f);
                if (percent != itemModel.percent) {
                    itemModel.percent = percent;
                    itemModel.currentSize = current_pos;
                }
                CommonUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        fileOnLoading();
                    }
                });
            }

            @Override
            public void onFailure(int status_code, String error_msg, HttpResponse response, RequestParams tag) {
                // After a failure, fileNotExisted shows the start button again and the button
                // handler treats status 3 as a request for a new download.
                itemModel.status = 3;
                itemModel.percent = 0;
                itemModel.currentSize = 0;
                CommonUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        fileNotExisted();
                        ToastUtils.showShortToast(AttachmentFileDetailActivity.this, getResources().getString(R.string.attachment_download_failed));
                    }
                });
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imgType.setImageResource(FileTypeUtils.getFileTypeIcon(itemModel.item.suffixType));
        txtFileType.setText(itemModel.item.suffixType);
        txtTitle.setText(itemModel.item.title);
        txtFromName.setText(itemModel.item.fromName);
        txtSubject.setText(itemModel.item.subject);
        txtSnippet.setText(itemModel.item.snippet);
        txtSize.setText(itemModel.item.formattedSize);
        squareProgressView.setProgress(0);
        // This File for the path at open time is captured by the open-file and download handlers
        // below.
        final File file = new File(itemModel.item.path);
        imgAvatar.setContact(itemModel.item.from);
        // suffixType must be non-null here. The comparison ignores case, so "pdf" and "PDF" both
        // get the PDF colour.
        if ("PDF".equals(itemModel.item.suffixType.toUpperCase())){
            squareProgressView.setProgressColor(getResources().getColor(R.color.color_r));
        }else{
            squareProgressView.setProgressColor(getResources().getColor(R.color.color_p));
        }
        txtOpenFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.openFile(file,AttachmentFileDetailActivity.this);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a download is running, the button cancels the call, deletes any partial
                // file and resets the view. In any other status it starts a download to the file
                // captured above.
                if (itemModel.status == 2){
                    activeCancel = true;
                    itemModel.httpCall.cancel();
                    File file = new File(itemModel.item.path);
                    if (file.exists())
                        file.delete();
                    itemModel.httpCall = null;
                    fileNotExisted();
                }else{
                    downloadItemFile(file);
                }
            }
        });

        rlInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachmentMessageDetailActivity.start(AttachmentFileDetailActivity.this, itemModel.item.msgId,itemModel.item.authToken);
            }
        });
        // A file whose length differs from the stored totalSize, such as a partial download, is
        // treated as not downloaded.
        if (file.exists() && itemModel.item.totalSize == file.length()){
            fileExsit = true;
            fileExisted();
        }else {
            fileNotExisted();
        }

    }


}
