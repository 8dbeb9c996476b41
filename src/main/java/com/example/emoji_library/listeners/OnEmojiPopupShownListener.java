/*
 * Callback with no arguments for when the emoji popup is shown.
 */
package com.example.emoji_library.listeners;

public interface OnEmojiPopupShownListener {

    void onEmojiPopupShown();
}
