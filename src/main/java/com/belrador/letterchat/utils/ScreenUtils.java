package com.belrador.letterchat.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class ScreenUtils {
    /**
     * The keyboard counts as shown when it covers more than a quarter of the root view's height.
     */
    public static boolean isSoftKeyboardShow(Activity activity, View rootView) {
        if (rootView == null) {
            rootView = activity.getWindow().getDecorView();
        }
        View root = rootView.getRootView();
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        int covered = height - visible.bottom;
        return height > 0 && covered > height / 4;
    }
}
