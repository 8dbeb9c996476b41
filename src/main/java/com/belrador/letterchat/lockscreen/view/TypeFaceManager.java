/*
 * Hands out system typefaces by family and style, lazily creating one shared instance and caching
 * each typeface under a weak reference. A cached typeface is reused while something still holds
 * it. Once it has been collected, the next request creates it again and replaces the entry.
 */
package com.belrador.letterchat.lockscreen.view;

import android.graphics.Typeface;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TypeFaceManager {
    public static final String FONT_ROBOTO_REGULAR = "sans-serif";
    public static final String FONT_ROBOTO_CONDENSED = "sans-serif-condensed";
    public static final String FONT_ROBOTO_THIN = "sans-serif-thin";
    public static final String FONT_ROBOTO_ROBOTO_LIGHT = "sans-serif-light";
    private static TypeFaceManager typeFaceManager;
    private Map<String, WeakReference<Typeface>> fonts = new HashMap<String, WeakReference<Typeface>>();

    private TypeFaceManager() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TypeFaceManager getInstance() {
        if (typeFaceManager == null) {
            typeFaceManager = new TypeFaceManager();
        }

        return typeFaceManager;
    }

    public synchronized Typeface getTypeface(String fontFamily, int fontStyle) {
        WeakReference<Typeface> font = fonts.get(getKey(fontFamily, fontStyle));
        Typeface typeface = null;
        if (font != null) {
            typeface = font.get();
        }
        if (typeface == null) {
            typeface = Typeface.create(fontFamily, fontStyle);
            fonts.put(getKey(fontFamily, fontStyle), new WeakReference<Typeface>(typeface));
        }

        return typeface;
    }

    private String getKey(String fontFamily, int fontStyle) {
        // Family and style are concatenated, so sans-serif-thin with Typeface.NORMAL (0) is keyed
        // "sans-serif-thin0".
        return fontFamily + fontStyle;
    }

}
