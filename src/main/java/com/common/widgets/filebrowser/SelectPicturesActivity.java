package com.common.widgets.filebrowser;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of the pictures on the device (the media store's images, newest first). A tap returns
 * the picture as a File under "file", like the other file-picker screens.
 */
public class SelectPicturesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = SelectPicturesActivity.class.getSimpleName();
    private static final int COLUMNS = 3;

    private GridView mGridView;
    private PictureAdapter mAdapter;
    private int mTitleResourceId;
    private List<File> mPictures = new ArrayList<>();
    /**
     * Decoded thumbnails by path; softly held, so memory pressure may drop them and they are
     * read again from the thumbnail files.
     */
    private NewLRUCache<String, Bitmap> mThumbCache = new NewLRUCache<>(100);
    /**
     * Paths whose thumbnail is being made, so a row scrolled past twice starts one task.
     */
    private Set<String> mLoading = new HashSet<>();

    /**
     * The grid is built in findViewById, so no layout is inflated.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initBundleExtra() {
        mTitleResourceId = getIntent().getIntExtra("title", R.string.general_picture);
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        setBackPressed();
        navBarLayout.setTitle(mTitleResourceId);
    }

    @Override
    protected void findViewById() {
        mGridView = new GridView(this);
        mGridView.setNumColumns(COLUMNS);
        int spacing = getResources().getDisplayMetrics().densityDpi / 80;
        mGridView.setHorizontalSpacing(spacing);
        mGridView.setVerticalSpacing(spacing);
        mContentLayout.addView(mGridView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mAdapter = new PictureAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        new PicturesTask(this).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // File is Serializable, so it travels as an extra to the caller.
        intent.putExtra("file", mPictures.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Paths of the media store's images that still exist, newest first. Empty when the store
     * cannot be read, e.g. without the storage permission.
     */
    private List<File> queryPictures() {
        List<File> pictures = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.isFile()) {
                            pictures.add(file);
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "cannot read pictures", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pictures;
    }

    /**
     * Held weakly, so a closed screen is not kept alive until the query ends.
     */
    private static class PicturesTask extends AsyncTask<Void, Void, List<File>> {
        private WeakReference<SelectPicturesActivity> mActivity;

        PicturesTask(SelectPicturesActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected List<File> doInBackground(Void... params) {
            SelectPicturesActivity activity = mActivity.get();
            return activity == null ? new ArrayList<File>() : activity.queryPictures();
        }

        @Override
        protected void onPostExecute(List<File> pictures) {
            SelectPicturesActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                activity.mPictures = pictures;
                activity.mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Makes the thumbnail file (see ItemsLoader) and decodes it. The result goes straight into
     * the cell only if it still shows the same picture, since cells are reused while scrolling.
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private final String mPath;
        private final WeakReference<ImageView> mImageView;

        ThumbnailTask(String path, ImageView imageView) {
            mPath = path;
            mImageView = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Uri thumbUri = ItemsLoader.getThumbnail(SelectPicturesActivity.this, Uri.fromFile(new File(mPath)));
            if (thumbUri == null) {
                return null;
            }
            try {
                return BitmapLoader.load(SelectPicturesActivity.this, thumbUri, null, null);
            } catch (IOException e) {
                Log.w(TAG, "cannot load thumbnail of " + mPath, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            mLoading.remove(mPath);
            if (bitmap == null) {
                return;
            }
            mThumbCache.put(mPath, bitmap);
            ImageView imageView = mImageView.get();
            if (imageView != null && mPath.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            } else {
                // the picture may have come back into view in another cell
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPictures.size();
        }

        @Override
        public Object getItem(int position) {
            return mPictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView instanceof ImageView) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(SelectPicturesActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // square cells: the column width is the grid's width shared by the columns
            int size = (parent.getWidth() - mGridView.getHorizontalSpacing() * (COLUMNS - 1)) / COLUMNS;
            if (size <= 0) {
                size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
            }
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));

            String path = mPictures.get(position).getAbsolutePath();
            imageView.setTag(path);
            Bitmap thumb = mThumbCache.get(path);
            if (thumb != null) {
                imageView.setImageBitmap(thumb);
            } else {
                imageView.setImageResource(R.drawable.file_main_image);
                if (mLoading.add(path)) {
                    new ThumbnailTask(path, imageView).execute();
                }
            }
            return imageView;
        }
    }
}
