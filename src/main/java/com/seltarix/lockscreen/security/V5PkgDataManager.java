package com.seltarix.lockscreen.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.common.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of package names read from a data file, one name per line. The file is read again when a
 * newer copy of it turns up (see V5DataManager.isOverDue).
 */
public class V5PkgDataManager extends V5DataManager {

    private final List<String> mPkgs = new ArrayList<>();
    private String mTag;

    /**
     * With loadNow the list is read here; otherwise the first getPkgs reads it.
     */
    public V5PkgDataManager(Context context, String fileName, int keyNum, boolean loadNow, String tag) {
        super(context, fileName, keyNum);
        mTag = tag;
        if (loadNow) {
            forceUpdate();
        }
    }

    /**
     * Adds the current names to pkgs, after reading the file again if it is overdue.
     */
    public synchronized void getPkgs(List<String> pkgs) {
        updateIfOverdue();
        pkgs.addAll(mPkgs);
    }

    /**
     * A file with a key goes through the DES stream of Utils; a file without one is read as it is.
     * The stamp is taken before reading, so a missing file (stamp 0) is not read again until it
     * appears.
     */
    @Override
    protected synchronized void update() {
        long time = readTime();
        List<String> pkgs = new ArrayList<>();
        InputStream is = Utils.openLatestInputFile(mContext, mFileName);
        String key = LockScreenKManager.getSafeKey(mKeyNum);
        if (is != null && key != null) {
            is = Utils.getDESDecryptInputStream(is, key);
        }
        if (is != null) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (!TextUtils.isEmpty(line) && !pkgs.contains(line)) {
                        pkgs.add(line);
                    }
                }
            } catch (Exception e) {
                return;
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    } else {
                        is.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        mPkgs.clear();
        mPkgs.addAll(pkgs);
        mTimeStamp = time;
        if (DEBUG) {
            Log.d(mTag, mFileName + " loaded " + mPkgs.size() + " packages");
        }
    }
}
