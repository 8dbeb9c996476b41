/*
 * Callback with no arguments for when the soft keyboard closes.
 */
package com.example.emoji_library.listeners;

public interface OnSoftKeyboardCloseListener {

    void onKeyboardClose();
}
