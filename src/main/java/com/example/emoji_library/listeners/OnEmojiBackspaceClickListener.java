/*
 * Callback that receives the View clicked as the emoji backspace.
 */
package com.example.emoji_library.listeners;

import android.view.View;

public interface OnEmojiBackspaceClickListener {

    void onEmojiBackspaceClicked(View v);
}
