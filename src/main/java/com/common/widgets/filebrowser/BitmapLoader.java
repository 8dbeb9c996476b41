package com.common.widgets.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture from a file or content Uri.
 */
class BitmapLoader {

    /**
     * outPadding and options are passed to BitmapFactory and may be null. Returns null when the
     * context is gone or the data is not a picture; throws when the Uri cannot be opened.
     */
    static Bitmap load(Context context, Uri uri, Rect outPadding, BitmapFactory.Options options) throws IOException {
        if (context == null) {
            return null;
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, outPadding, options);
        } finally {
            in.close();
        }
    }
}
