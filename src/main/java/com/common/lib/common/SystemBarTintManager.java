package com.common.lib.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar on KitKat (API 19), where the window cannot
 * colour it itself: a plain view of the bar's size is laid into the decor view. Used only when the
 * window has FLAG_TRANSLUCENT_STATUS; elsewhere the view is never shown.
 */
@TargetApi(19)
public class SystemBarTintManager {

    private final SystemBarConfig mConfig;
    private boolean mStatusBarAvailable;
    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = win.getAttributes().flags;
            mStatusBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        }
        mConfig = new SystemBarConfig(activity);
        if (mStatusBarAvailable) {
            mStatusBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
            params.gravity = Gravity.TOP;
            mStatusBarTintView.setLayoutParams(params);
            mStatusBarTintView.setVisibility(View.GONE);
            decorViewGroup.addView(mStatusBarTintView);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The navigation bar is never tinted, so this has no effect.
     */
    public void setNavigationBarTintEnabled(boolean enabled) {
    }

    public void setStatusBarTintColor(int color) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setBackgroundColor(color);
        }
    }

    public SystemBarConfig getConfig() {
        return mConfig;
    }

    /**
     * Sizes of the system bars that overlap the window, in pixels.
     */
    public static class SystemBarConfig {

        private final int mStatusBarHeight;
        private final int mActionBarHeight;
        private final int mNavigationBarHeight;
        private final int mNavigationBarWidth;
        private final boolean mNavigationAtBottom;
        private final boolean mTranslucentNavigation;

        private SystemBarConfig(Activity activity) {
            Resources res = activity.getResources();
            mStatusBarHeight = getInternalDimension(res, "status_bar_height");
            mActionBarHeight = getActionBarHeight(activity);
            boolean landscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // Phones move the bar to the right side in landscape; tablets keep it at the bottom.
            mNavigationAtBottom = res.getConfiguration().smallestScreenWidthDp >= 600 || !landscape;
            mNavigationBarHeight = getInternalDimension(res, landscape ? "navigation_bar_height_landscape" : "navigation_bar_height");
            mNavigationBarWidth = getInternalDimension(res, "navigation_bar_width");
            mTranslucentNavigation = (activity.getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
        }

        private int getStatusBarHeight() {
            return mStatusBarHeight;
        }

        /**
         * Status bar height, plus the action bar height when withActionBar is true.
         */
        public int getPixelInsetTop(boolean withActionBar) {
            return withActionBar ? mStatusBarHeight + mActionBarHeight : mStatusBarHeight;
        }

        /**
         * Width of a translucent navigation bar at the right side, else 0.
         */
        public int getPixelInsetRight() {
            return mTranslucentNavigation && !mNavigationAtBottom ? mNavigationBarWidth : 0;
        }

        /**
         * Height of a translucent navigation bar at the bottom, else 0.
         */
        public int getPixelInsetBottom() {
            return mTranslucentNavigation && mNavigationAtBottom ? mNavigationBarHeight : 0;
        }

        private static int getActionBarHeight(Context context) {
            TypedValue tv = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
            return 0;
        }

        private static int getInternalDimension(Resources res, String key) {
            int resourceId = res.getIdentifier(key, "dimen", "android");
            return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
        }
    }
}
