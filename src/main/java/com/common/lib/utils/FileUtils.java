package com.common.lib.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * Size units for getFileOrFilesSize and formatFileSize.
     */
    private static final int SIZETYPE_B = 1;
    private static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;

    /**
     * Lower-case extension without the dot, e.g. "a.PDF" gives "pdf"; "" when there is none.
     */
    public static String getFileSuffix(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * MIME type from the extension; the any-type wildcard when it is unknown.
     */
    public static String getMIMEType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileSuffix(path));
        return type != null ? type : "*/*";
    }

    public static String getMIMEType(File file) {
        return getMIMEType(file.getName());
    }

    /**
     * Offers the file to the apps that can view its type, through the app's FileProvider: a plain
     * file uri may not leave the app on Android 7 and later.
     */
    public static void openFile(File file, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), getMIMEType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * File path behind a file: or content: uri, or null when it has none.
     */
    public static String getPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Writes the stream to the file, creating its folders, and closes the stream. On failure the
     * partial file is removed and false is returned.
     */
    public static boolean copyToFile(InputStream inputStream, File file) {
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(out);
            out = null;
            file.delete();
            return false;
        } finally {
            closeQuietly(out);
            closeQuietly(inputStream);
        }
    }

    /**
     * Copies oldPath to newPath, replacing it.
     */
    public static void copyFile(String oldPath, String newPath) throws IOException {
        InputStream in = new FileInputStream(oldPath);
        OutputStream out = null;
        try {
            out = new FileOutputStream(newPath);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static boolean delete(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            return deleteDir(path, true);
        }
        return file.delete();
    }

    /**
     * Deletes everything inside the folder, and the folder itself when deleteThisPath is true.
     */
    public static boolean deleteDir(String path, boolean deleteThisPath) {
        File dir = new File(path);
        if (!dir.exists()) {
            return false;
        }
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    ok &= deleteDir(f.getAbsolutePath(), true);
                } else {
                    ok &= f.delete();
                }
            }
        }
        if (deleteThisPath) {
            ok &= dir.delete();
        }
        return ok;
    }

    /**
     * Size of the file, or of everything under the folder, in the given unit (2 KB, 3 MB, 4 GB,
     * otherwise bytes); 0 when the path does not exist.
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        return formatFileSize(getSize(new File(filePath)), sizeType);
    }

    /**
     * Bytes converted to the unit (2 KB, 3 MB, 4 GB, otherwise bytes), rounded to 2 decimals.
     */
    public static double formatFileSize(long fileS, int sizeType) {
        double value;
        switch (sizeType) {
            case SIZETYPE_KB:
                value = (double) fileS / 1024;
                break;
            case SIZETYPE_MB:
                value = (double) fileS / 1048576;
                break;
            case SIZETYPE_GB:
                value = (double) fileS / 1073741824;
                break;
            case SIZETYPE_B:
            default:
                value = fileS;
                break;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Bytes as text in the largest fitting unit, e.g. 1536 gives "1.50KB" and 0 gives "0B".
     */
    public static String formetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (fileS <= 0) {
            return "0B";
        } else if (fileS < 1024) {
            return fileS + "B";
        } else if (fileS < 1048576) {
            return df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            return df.format((double) fileS / 1048576) + "MB";
        } else {
            return df.format((double) fileS / 1073741824) + "GB";
        }
    }

    /**
     * Same text as formetFileSize.
     */
    public static String getFileSize(long size) {
        return formetFileSize(size);
    }

    private static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
