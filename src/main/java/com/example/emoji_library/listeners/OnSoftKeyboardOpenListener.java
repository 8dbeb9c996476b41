/*
 * Callback for the soft keyboard opening, given the keyboard height.
 */
package com.example.emoji_library.listeners;

public interface OnSoftKeyboardOpenListener {

    void onKeyboardOpen(final int keyBoardHeight);
}
