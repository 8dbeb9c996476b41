package com.common.lib.international.laungage.pinyin;

import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Pinyin through the system's ICU transliterator (Android 10 and later). Each Chinese character
 * becomes one token whose target is its pinyin with a capital first letter; each run of other
 * characters becomes one token kept as it is. Without the transliterator the list is empty.
 */
public class HanziToPinyin {

    private static HanziToPinyin sInstance;

    private Transliterator mTransliterator;

    private HanziToPinyin() {
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                mTransliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii");
            } catch (RuntimeException e) {
                mTransliterator = null;
            }
        }
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (mTransliterator == null || TextUtils.isEmpty(input)) {
            return tokens;
        }
        StringBuilder other = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                if (other.length() > 0) {
                    tokens.add(new Token(other.toString()));
                    other.setLength(0);
                }
                String py = mTransliterator.transliterate(String.valueOf(c)).trim();
                if (py.length() > 0) {
                    py = Character.toUpperCase(py.charAt(0)) + py.substring(1);
                }
                tokens.add(new Token(py));
            } else {
                other.append(c);
            }
        }
        if (other.length() > 0) {
            tokens.add(new Token(other.toString()));
        }
        return tokens;
    }

    public static class Token {
        /**
         * Pinyin of a Chinese character, or the other text unchanged.
         */
        public String target;

        Token(String target) {
            this.target = target;
        }
    }
}
