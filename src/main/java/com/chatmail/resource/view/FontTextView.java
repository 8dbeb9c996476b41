package com.chatmail.resource.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn with the bundled icon font, so the font_icon_* strings show as icons. A caller
 * may still set another typeface afterwards (e.g. for a title).
 */
public class FontTextView extends TextView {

    private static final String FONT_PATH = "fonts/icomoon.ttf";

    /**
     * Loaded once per process; stays null when the font cannot be read.
     */
    private static Typeface sTypeface;
    private static boolean sLoaded;

    public FontTextView(Context context) {
        super(context);
        initFont(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFont(context);
    }

    private void initFont(Context context) {
        if (isInEditMode()) {
            return;
        }
        Typeface typeface = getFont(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    private static synchronized Typeface getFont(Context context) {
        if (!sLoaded) {
            sLoaded = true;
            try {
                sTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
            } catch (Exception e) {
                sTypeface = null;
            }
        }
        return sTypeface;
    }
}
