/*
 * Base for data managers bound to one named file. It keeps the context, file name and key number,
 * and judges staleness by comparing a stored timestamp with the file's latest timestamp from
 * Utils. Subclasses supply update(). forceUpdate always runs it, while updateIfOverdue runs it
 * only when isOverDue returns true.
 */
package com.seltarix.lockscreen.security;

import android.content.Context;

import com.qihoo360.common.utils.Utils;

public abstract class V5DataManager {
    protected Context mContext;
    protected String mFileName;

    protected int mKeyNum;

    /**
     * -1 means no timestamp has been recorded. This class never assigns it, so only a subclass can
     * move it off -1.
     */
    protected long mTimeStamp = -1L;

    public static final String TAG = "V5DataManager";
    public static final boolean DEBUG = false;

    public V5DataManager(Context context, String fileName, int keyNum) {
        mContext = context;
        mFileName = fileName;
        mKeyNum = keyNum;
    }

    /**
     * 强制更新
     */
    public void forceUpdate() {
        update();
    }

    /**
     * 过期更新
     */
    protected void updateIfOverdue() {
        if (isOverDue()) {
            update();
        }
    }

    /**
     * 是否已经过期
     */
    public boolean isOverDue() {
        // Example: a stored value of 100 and a file time of 120 give overdue, equal times give not
        // overdue, and -1 gives overdue without reading the file.
        boolean isOverDue = true;
        if (mTimeStamp != -1) {
            long v5Time = readTime();
            isOverDue = mTimeStamp < v5Time;
        }
        return isOverDue;
    }


    /**
     * 获取文件的时间戳
     */
    protected long readTime() {
        return Utils.getLatestFileTimestamp(mContext, mFileName);
    }

    /**
     * 更新
     */
    protected abstract void update();
}
