package com.bugtags.library.obfuscated;

import java.util.Locale;

public class ImageUrlHelper {
    private static String buildImageUrl(String rawUrl, int width, int height) {
        String fmt = "%s@1e_%dw_%dh_1c_0i_1o_85Q_1x.jpg";
        return String.format(Locale.US, fmt, rawUrl, width, height);
    }

    public static String buildSquareImageUrl(String rawUrl, int sideLength) {
        return buildImageUrl(rawUrl, sideLength, sideLength);
    }
}
