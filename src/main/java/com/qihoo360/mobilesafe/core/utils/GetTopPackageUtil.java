package com.qihoo360.mobilesafe.core.utils;

import android.content.Context;

import java.util.LinkedHashSet;

/**
 * The package in the foreground, taken from the same sources as GetTopPackageListsUtil (running
 * tasks, running processes or usage events, by system version).
 */
public class GetTopPackageUtil {
    private GetTopPackageListsUtil mTopPackageListsUtil;

    public GetTopPackageUtil(Context context) {
        mTopPackageListsUtil = new GetTopPackageListsUtil(context);
    }

    /**
     * The first, most recent package of the top list; null when none is found.
     */
    public String getTopPackageName() {
        LinkedHashSet<String> top = mTopPackageListsUtil.getTopPackageLists(1);
        if (top == null || top.isEmpty()) {
            return null;
        }
        return top.iterator().next();
    }
}
