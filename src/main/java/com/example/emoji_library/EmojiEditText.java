package com.example.emoji_library;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.example.emoji_library.emoji.Emoji;

/**
 * EditText the emoji panel types into.
 */
public class EmojiEditText extends EditText {

  private EmojiEditBackPressListener backPressListener;

  public EmojiEditText(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Puts the emoji in place of the selection, or at the cursor when nothing is selected.
   */
  public void input(final Emoji emoji) {
    if (emoji == null) {
      return;
    }
    Editable text = getText();
    int start = Math.max(getSelectionStart(), 0);
    int end = Math.max(getSelectionEnd(), 0);
    text.replace(Math.min(start, end), Math.max(start, end), emoji.getEmoji());
  }

  /**
   * Works like the keyboard's delete key, so a whole emoji goes at once.
   */
  public void backspace() {
    dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
  }

  public void setEditTextBackListener(final EmojiEditBackPressListener listener) {
    this.backPressListener = listener;
  }

  /**
   * The back key reaches this view before the keyboard handles it; the listener may consume it.
   */
  @Override public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
        && backPressListener != null && backPressListener.onClickBack()) {
      return true;
    }
    return super.onKeyPreIme(keyCode, event);
  }

  public interface EmojiEditBackPressListener {
    /**
     * Returns true when the back press was handled and must go no further.
     */
    boolean onClickBack();
  }
}
