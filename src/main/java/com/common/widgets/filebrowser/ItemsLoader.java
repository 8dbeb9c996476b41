package com.common.widgets.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes small copies of pictures for the picker's rows and grid, kept in the CacheManager
 * folder.
 */
class ItemsLoader {

    private static final String TAG = ItemsLoader.class.getSimpleName();
    /**
     * Thumbnails are decoded to at least this many dp on their shorter side.
     */
    private static final int THUMBNAIL_SIZE_DP = 128;

    /**
     * The Uri of the picture's thumbnail file, made on first use. A changed picture gets a new
     * thumbnail, since its modification time is part of the cache name. Null when the context is
     * gone or the picture cannot be read. Runs off the UI thread.
     */
    static Uri getThumbnail(Context context, Uri imageUri) {
        if (context == null || imageUri == null) {
            return null;
        }
        String key = imageUri.toString();
        if ("file".equals(imageUri.getScheme())) {
            key += "_" + new File(imageUri.getPath()).lastModified();
        }
        File thumbFile = new CacheManager(context).getCacheFile(md5(key) + ".jpg");
        if (thumbFile.length() > 0) {
            return Uri.fromFile(thumbFile);
        }

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMBNAIL_SIZE_DP,
                context.getResources().getDisplayMetrics());
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapLoader.load(context, imageUri, null, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= size) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapLoader.load(context, imageUri, null, options);
            if (bitmap == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(thumbFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
            return Uri.fromFile(thumbFile);
        } catch (IOException e) {
            Log.w(TAG, "no thumbnail for " + imageUri, e);
            thumbFile.delete();
            return null;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // both are always present on Android; the plain hash keeps the name usable anyway
            return Integer.toHexString(text.hashCode());
        }
    }
}
