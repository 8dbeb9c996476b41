package com.example.emoji_library;

import com.example.emoji_library.emoji.Emoji;

import java.util.Collection;

/**
 * The emojis used lately, most recent first, shown on the emoji panel's first page.
 */
public interface RecentEmoji {

  Collection<Emoji> getRecentEmojis();

  void addEmoji(Emoji emoji);

  /**
   * Saves the list so it survives a restart.
   */
  void persist();
}
