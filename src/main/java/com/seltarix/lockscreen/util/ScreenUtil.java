package com.seltarix.lockscreen.util;

import android.content.Context;
import android.util.TypedValue;

public class ScreenUtil {

    /**
     * Converts dp to pixels with the display density, e.g. 2 dp on a 3.0 density screen gives 6.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
