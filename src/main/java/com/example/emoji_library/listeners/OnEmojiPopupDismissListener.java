/*
 * Callback with no arguments for when the emoji popup is dismissed.
 */
package com.example.emoji_library.listeners;

public interface OnEmojiPopupDismissListener {

    void onEmojiPopupDismiss();
}
