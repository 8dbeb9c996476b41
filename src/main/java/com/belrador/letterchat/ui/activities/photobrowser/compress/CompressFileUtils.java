/*
 * Copies a content Uri's bytes into the cache folder "picked" and returns that file. The name is
 * the provider's display name, or else the Uri's last path segment, or else the digits of the
 * current time. Any earlier copy with the same name is replaced.
 */
package com.belrador.letterchat.ui.activities.photobrowser.compress;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked content Uri into a File the compressor can read.
 */
public class CompressFileUtils {

    /**
     * Copies the Uri's content into the app's cache under the picked file's own name.
     */
    public static File from(Context context, Uri uri) throws IOException {
        // A missing source already fails here with an IOException (FileNotFoundException).
        InputStream in = context.getContentResolver().openInputStream(uri);
        // A null stream is turned into an IOException, so callers handle a single failure type.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        File directory = new File(context.getCacheDir(), "picked");
        if (!directory.exists() && !directory.mkdirs()) {
            in.close();
            throw new IOException("cannot create " + directory.getAbsolutePath());
        }
        File file = new File(directory, getFileName(context, uri));
        OutputStream out;
        // If the target cannot be opened, the already open input is closed before the error goes
        // on.
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed whether the copy finishes or fails part way.
            in.close();
            out.close();
        }
        return file;
    }

    private static String getFileName(Context context, Uri uri) {
        String name = null;
        // Only content Uris are asked for a display name; others fall back to the last path
        // segment.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0 && cursor.moveToFirst()) {
                        name = cursor.getString(index);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // Only the last segment, so the name cannot point outside the folder.
        if (!TextUtils.isEmpty(name)) {
            // Only the final segment is kept: "dir/photo.jpg" becomes "photo.jpg", and "../x.png"
            // becomes "x.png".
            name = new File(name).getName();
        }
        // "." or ".." would name the folder itself or its parent, so they get the time-based name
        // too.
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        return name;
    }
}
