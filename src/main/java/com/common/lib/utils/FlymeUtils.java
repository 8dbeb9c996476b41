/*
 * Reports Flyme when Build exposes a public hasSmartBar method. getMethod throws instead of
 * returning null, so a failed lookup reaches the catch and yields false.
 */
package com.common.lib.utils;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 通过 Build.hasSmartBar 方法是否存在来判断是否为 Flyme 系统。
 */
public class FlymeUtils {

    public static boolean isFlyme() {
        try {
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
            return false;
        }
    }
}
