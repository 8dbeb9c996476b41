package com.example.emoji_library.emoji;

import java.io.Serializable;

/**
 * One emoji, held as the text that shows it.
 */
public final class Emoji implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String emoji;

  public Emoji(final String emoji) {
    this.emoji = emoji;
  }

  public static Emoji fromCodePoint(final int codePoint) {
    return new Emoji(new String(Character.toChars(codePoint)));
  }

  public String getEmoji() {
    return emoji;
  }

  /**
   * Equal when they show the same text, so the recent list keeps one entry per emoji.
   */
  @Override public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return emoji.equals(((Emoji) o).emoji);
  }

  @Override public int hashCode() {
    return emoji.hashCode();
  }
}
