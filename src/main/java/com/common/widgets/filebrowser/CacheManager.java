package com.common.widgets.filebrowser;

import android.content.Context;

import java.io.File;

/**
 * The file picker's thumbnail cache: one folder in the app's cache directory, cleared when the
 * picker closes.
 */
public class CacheManager {

    private static final String CACHE_DIR = "file_browser_thumbnails";

    private File mCacheDir;

    public CacheManager(Context context) {
        mCacheDir = new File(context.getCacheDir(), CACHE_DIR);
    }

    /**
     * The cache file for a name; the folder is created if needed, the file is not.
     */
    File getCacheFile(String name) {
        if (!mCacheDir.isDirectory()) {
            mCacheDir.mkdirs();
        }
        return new File(mCacheDir, name);
    }

    /**
     * Deletes every cached thumbnail. It touches storage, so callers run it off the UI thread.
     */
    public void clearCache() {
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
