package com.qihoo360.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Wraps Context.getSystemService; null when the service cannot be had.
     */
    public static Object getSystemService(Context context, String name) {
        try {
            return context.getSystemService(name);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Packages of every activity that answers the HOME intent, i.e. the launchers.
     */
    public static List<String> getHomeLauncherPackages(Context context) {
        List<String> homes = new ArrayList<String>();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos != null) {
                for (ResolveInfo ri : infos) {
                    if (ri.activityInfo != null && !homes.contains(ri.activityInfo.packageName)) {
                        homes.add(ri.activityInfo.packageName);
                    }
                }
            }
        } catch (Exception e) {
        }
        return homes;
    }

    /**
     * A data file may sit in the app's files dir (an updated copy) and in its assets (the copy
     * shipped with the app). The assets copy dates from the app's last install or update. Returns
     * the newer of the two times, or 0 when neither copy exists.
     */
    public static long getLatestFileTimestamp(Context context, String fileName) {
        return Math.max(getFilesTime(context, fileName), getAssetsTime(context, fileName));
    }

    /**
     * Opens the newer copy of a data file (see getLatestFileTimestamp); the files dir copy wins a
     * tie. Null when neither copy exists.
     */
    public static InputStream openLatestInputFile(Context context, String fileName) {
        long filesTime = getFilesTime(context, fileName);
        long assetsTime = getAssetsTime(context, fileName);
        try {
            if (filesTime > 0 && filesTime >= assetsTime) {
                return new FileInputStream(context.getFileStreamPath(fileName));
            }
            if (assetsTime > 0) {
                return context.getAssets().open(fileName);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The vendor's DES files are not decoded here (no decoder is rebuilt for data the code keeps
     * hidden): the stream is closed and null returned, so callers read nothing.
     */
    public static InputStream getDESDecryptInputStream(InputStream is, String key) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * No DES cipher is rebuilt (see getDESDecryptInputStream), so dest is not written and false
     * is returned.
     */
    public static boolean desEncryptFile(File source, File dest, String key) {
        return false;
    }

    private static long getFilesTime(Context context, String fileName) {
        File file = context.getFileStreamPath(fileName);
        return file != null && file.exists() ? file.lastModified() : 0L;
    }

    private static long getAssetsTime(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            return 0L;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
