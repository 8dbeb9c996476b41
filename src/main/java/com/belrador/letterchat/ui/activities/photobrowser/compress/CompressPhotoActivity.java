/*
 * Shows a picked photo next to a compressed JPEG copy and returns one of the two files to the
 * caller. A caller opens it through either start overload with request code 10000, passing a uri
 * or a file path. initBundleExtra reads that extra. initData then resolves the original file,
 * starts compression in the background and wires up the checkbox and the add button. The checkbox
 * decides which file goes back: checked returns the original and unchecked returns the compressed
 * copy.
 */
package com.belrador.letterchat.ui.activities.photobrowser.compress;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.StatusBarUtil;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.photobrowser.PhotoView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CompressPhotoActivity extends BaseActivity {
    private PhotoView imgView;
    private CheckBox checkBox;
    private TextView txtFull;
    private TextView txtAdd;

    /**
     * initData uses mUri when it is non-null and falls back to path otherwise.
     */
    private Uri mUri;
    private File actualImage;
    /**
     * Stays null until the compression callback runs. If compression fails it is set to
     * actualImage, so the unchecked choice still points at a file.
     */
    private File compressedImage;

    private String path;

    @Override
    public void statusBarWhite() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.transparent_dark_50));
    }

    @Override
    public boolean toolbarOverlay() {
        return true;
    }

    @Override
    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_compress_photo;
    }

    @Override
    protected void initBundleExtra() {
        mUri = getIntent().getParcelableExtra("uri");
        path = getIntent().getStringExtra("path");
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        setBackPressed(R.mipmap.ic_back_white);
        navBarView.setBottomLineVisibility(View.GONE);
        navBarView.setNavBarBackgroundResource(R.drawable.shape_gradient_100_0);
        navBarView.setBottomLineColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Both overloads start the screen for a result with request code 10000. The result carries the
     * chosen File under the extra "file".
     */
    public static void start(Activity context, Uri uri) {
        Intent starter = new Intent(context, CompressPhotoActivity.class);
        starter.putExtra("uri", uri);
        context.startActivityForResult(starter, 10000);
    }

    public static void start(Activity context, String path) {
        Intent starter = new Intent(context, CompressPhotoActivity.class);
        starter.putExtra("path", path);
        context.startActivityForResult(starter, 10000);
    }

    @Override
    protected void findViewById() {
        imgView = (PhotoView) findViewById(R.id.activity_compress_photo_view);
        checkBox = (CheckBox) findViewById(R.id.activity_compress_photo_checkBox);
        txtFull = (TextView) findViewById(R.id.activity_compress_photo_txt_fullImage);
        txtAdd = (TextView) findViewById(R.id.activity_compress_photo_txt_add);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        try {
            if (mUri != null)
                actualImage = CompressFileUtils.from(this, mUri);
            else
                actualImage = new File(path);

            // Compression runs on the io scheduler and its result arrives on the main thread, so
            // the callbacks may touch views. The output is a JPEG at quality 80, bounded by the
            // screen's pixel size and written to the public Pictures directory.
            new Compressor.Builder(this)
                    .setMaxHeight(getResources().getDisplayMetrics().heightPixels)
                    .setMaxWidth(getResources().getDisplayMetrics().widthPixels)
                    .setQuality(80)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                    .build()
                    .compressToFileAsObservable(actualImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<File>() {
                        @Override
                        public void call(File file) {
                            compressedImage = file;
                            imgView.setImageBitmap(BitmapFactory.decodeFile(compressedImage.getAbsolutePath()));
                            // The label shows the original size here because the checkbox starts
                            // checked; for example, a 1536-byte original reads ADD(1.5 KB).
                            txtAdd.setText("ADD(" + getReadableFileSize(actualImage.length()) + ")");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure the original stands in as the compressed result, no
                            // bitmap is shown and the label is left as it is.
                            compressedImage = actualImage;
                        }
                    });

        } catch (IOException e) {
            // An IOException thrown in the try block ends the screen at once and skips the
            // listener setup below.
            e.printStackTrace();
            finish();
            return;
        }

        // The box is checked before the listener is attached, so this initial state triggers no
        // label update; the first label text comes from the compression callback.
        checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtAdd.setText("ADD(" + getReadableFileSize(actualImage.length()) + ")");
                } else {
                    // Until the compression callback has run there is no compressed file, so the
                    // label reports 0.
                    if (compressedImage == null)
                        txtAdd.setText("ADD(" + getReadableFileSize(0) + ")");
                    else
                        txtAdd.setText("ADD(" + getReadableFileSize(compressedImage.length()) + ")");
                }
            }
        });

        txtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Checked sends back the original file; unchecked sends whatever compressedImage
                // holds at that moment.
                if (checkBox.isChecked()) {
                    intent.putExtra("file", actualImage);
                } else {
                    intent.putExtra("file", compressedImage);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Scales the byte count by the largest power of 1024 that fits and formats it with at most one
     * decimal. For 1536, log10(1536)/log10(1024) is about 1.06, so digitGroups is 1 and the text
     * is 1.5 KB; 500 stays in group 0 as 500 B. Zero or negative sizes return a bare 0 with no
     * unit.
     */
    public String getReadableFileSize(long size) {
        String hrSize;
        if (size <= 0)
            hrSize = "0";
        else {
            final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            hrSize = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
        return hrSize;
    }
}
