/*
 * Callback that receives an Emoji when that emoji is clicked.
 */
package com.example.emoji_library.listeners;

import com.example.emoji_library.emoji.Emoji;

public interface OnEmojiClickedListener {

    void onEmojiClicked(Emoji emoji);
}
