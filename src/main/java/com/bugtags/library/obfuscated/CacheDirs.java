/*
 * Builds cache directory paths from a root that init sets once, under the app's cache directory.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;

public class CacheDirs {
    // the <appcache> to specify where Bugtags SDK will store its cache files
    private static String cacheRoot;

    // KCache should be init before usage
    public static void init(Context context) {
        // The root is the context's cache directory plus a fixed subfolder; no directory is
        // created here.
        cacheRoot = String.format("%s/%s", context.getCacheDir().getAbsolutePath(), "bugtags");
    }

    public static String getIssueCacheDir() {
        return CacheType.ISSUE.getPath();
    }

    public static String getCaptureCacheDir() {
        return CacheType.CAPTURE.getPath();
    }

    public static String getCacheRoot() {
        if (cacheRoot == null) {
            // Every CacheType path passes through here, so any path lookup before init throws.
            throw new RuntimeException("KCache should be init before usage:");
        }

        return cacheRoot;
    }

    public enum CacheType {
        IMG("img"),
        API("api"),
        CAPTURE("capture"),
        ISSUE("issue");

        private String path;

        CacheType(String path) {
            this.path = path;
        }

        public String getPath() {
            // Built on each call; for example, a root of "/c/x" gives "/c/x/issue" for ISSUE.
            return String.format("%s/%s", getCacheRoot(), path);
        }
    }
}
