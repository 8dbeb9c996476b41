package com.example.emoji_library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for text that may hold emojis, such as message bodies and subjects; the emojis are
 * plain Unicode text and are drawn by the system font.
 */
public class EmojiTextView extends TextView {

  public EmojiTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }
}
