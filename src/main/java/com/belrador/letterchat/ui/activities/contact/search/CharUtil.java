package com.belrador.letterchat.ui.activities.contact.search;

/**
 * Character tests for contact sorting.
 */
public class CharUtil {

    /**
     * True for the Latin capitals A to Z only.
     */
    public static boolean isUpperChar(char c) {
        return c >= 'A' && c <= 'Z';
    }
}
