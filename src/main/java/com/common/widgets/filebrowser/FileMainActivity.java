/*
 * Shows a file home screen of six tiles, each opening a picker: a picture selector, an
 * external-storage browser, or the file search screen with a category filter and a title resource
 * id. Every picker is started for a result under one request code. A successful result is passed
 * unchanged back to this activity's caller, and this activity then finishes. Both that path and
 * the back key start a background thread that clears the cache held by CacheManager.
 */
package com.common.widgets.filebrowser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;

public class FileMainActivity extends BaseActivity {


    /**
     * Tile containers bound in findViewById(); the click listener tells them apart by view
     * identity, so each must be a distinct view.
     */
    private RelativeLayout viewPic = null,
            viewSDCard = null,
            viewDoc = null,
            viewApp = null,
            viewAudio = null,
            viewVideo = null;
    /**
     * One request code shared by all pickers, so onActivityResult cannot tell which picker
     * answered.
     */
    private static final int REQUEST_CODE_FILE=0;
    @Override
    protected int getLayoutId() {
        return R.layout.file_main_activity;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBarLayout) {
        setBackPressed();
        navBarLayout.setTitle(R.string.general_file);
    }

    @Override
    protected void findViewById() {
        viewPic = (RelativeLayout) findViewById(R.id.layout_file_main_pic);
        viewSDCard = (RelativeLayout) findViewById(R.id.layout_file_main_sdcard);
        viewDoc = (RelativeLayout) findViewById(R.id.layout_file_main_doc);
        viewApp = (RelativeLayout) findViewById(R.id.layout_file_main_application);
        viewAudio = (RelativeLayout) findViewById(R.id.layout_file_main_audio);
        viewVideo = (RelativeLayout) findViewById(R.id.layout_file_main_video);

        // The listener field is built at construction, before any lifecycle callback runs, so it
        // is already non-null here.
        viewPic.setOnClickListener(onClickListener);
        viewSDCard.setOnClickListener(onClickListener);
        viewDoc.setOnClickListener(onClickListener);
        viewApp.setOnClickListener(onClickListener);
        viewAudio.setOnClickListener(onClickListener);
        viewVideo.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {
            Intent intent = null;
            if (clickedView.equals(viewPic)) {
                intent = new Intent(FileMainActivity.this, SelectPicturesActivity.class);
                // The title is passed as a string resource id, not as text; FileSearchActivity
                // reads it with getIntExtra.
                intent.putExtra("title", R.string.general_picture);
            }else if (clickedView.equals(viewSDCard)) {
                // Browsing needs mounted external storage; otherwise a short toast is shown and
                // nothing is launched.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    Toast.makeText(FileMainActivity.this, R.string.chat_file_none, Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    intent = new Intent(FileMainActivity.this, FileBrowserActivity.class);
                }
            }else if(clickedView.equals(viewDoc)){
                intent = new Intent(FileMainActivity.this, FileSearchActivity.class);
                // The filter extra is the category enum, sent as a Serializable; the search screen
                // uses it both to pick a file filter and to choose row icons.
                intent.putExtra("filter", FileFilterType.doc);
                intent.putExtra("title", R.string.general_document);
            }else if(clickedView.equals(viewApp)){
                intent = new Intent(FileMainActivity.this, FileSearchActivity.class);
                intent.putExtra("filter", FileFilterType.application);
                intent.putExtra("title", R.string.general_application);
            }else if(clickedView.equals(viewAudio)){
                intent = new Intent(FileMainActivity.this, FileSearchActivity.class);
                intent.putExtra("filter", FileFilterType.audio);
                intent.putExtra("title", R.string.general_audio);
            }else if(clickedView.equals(viewVideo)){
                intent = new Intent(FileMainActivity.this, FileSearchActivity.class);
                intent.putExtra("filter", FileFilterType.video);
                intent.putExtra("title", R.string.general_video);
            }
            startActivityForResult(intent, REQUEST_CODE_FILE);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful answer to this request is forwarded; a cancelled picker leaves this
        // screen open.
        if(requestCode == REQUEST_CODE_FILE && resultCode == RESULT_OK){
            setResult(RESULT_OK,data);
            // finish() only schedules closing, so the cache clearing that follows still runs, on
            // its own thread.
            finish();
            deleteImageCache();
        }
    }
    // 按返回键删除缓存
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            deleteImageCache();
        }
        return super.onKeyDown(keyCode, event);
    }
    // 在后台线程删除缓存
    private void deleteImageCache() {
        // A fresh thread per call keeps the clearing off the UI thread; nothing waits for it to
        // end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheManager cacheManager = new CacheManager(FileMainActivity.this);
                cacheManager.clearCache();
            }
        }).start();
    }
}
