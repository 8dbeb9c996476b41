package com.common.lib.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.common.lib.R;

/**
 * Status bar colours of the app's screens. Colouring needs Lollipop; dark status icons on the
 * white bar need Marshmallow. Older versions keep the system bar.
 */
public class StatusBarUtil {

    /**
     * White bar with dark icons.
     */
    public static void setStatusBarWhite(Activity activity) {
        setStatusBarColor(activity, 0xFFFFFFFF, true);
    }

    /**
     * The green of the editing bars (color_green_float).
     */
    public static void setStatusBarGreen(Activity activity) {
        setStatusBarColor(activity, activity.getResources().getColor(R.color.color_green_float), false);
    }

    /**
     * The blue of the account title bar (color_a6_title).
     */
    public static void setStatusBarBlue(Activity activity) {
        setStatusBarColor(activity, activity.getResources().getColor(R.color.color_a6_title), false);
    }

    public static void setStatusBar3283FD(Activity activity) {
        setStatusBarColor(activity, 0xFF3283FD, false);
    }

    /**
     * Any colour, with light icons.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        setStatusBarColor(activity, color, false);
    }

    private static void setStatusBarColor(Activity activity, int color, boolean darkIcons) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
