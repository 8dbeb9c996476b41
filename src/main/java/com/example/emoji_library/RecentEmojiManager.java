package com.example.emoji_library;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.example.emoji_library.emoji.Emoji;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps up to MAX_RECENTS recent emojis in memory and saves them to shared preferences only on
 * persist().
 */
public final class RecentEmojiManager implements RecentEmoji {

  private static final String PREFERENCE_NAME = "emoji-recent-manager";
  private static final String RECENT_EMOJIS = "recent-emojis";
  /**
   * The saved text is the emojis joined by this character, which is never part of an emoji.
   */
  private static final String SEPARATOR = "~";
  private static final int MAX_RECENTS = 40;

  private final SharedPreferences preferences;
  private final List<Emoji> emojis = new ArrayList<>();

  public RecentEmojiManager(final Context context) {
    preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    String saved = preferences.getString(RECENT_EMOJIS, "");
    if (!TextUtils.isEmpty(saved)) {
      for (String part : saved.split(SEPARATOR)) {
        if (part.length() > 0 && emojis.size() < MAX_RECENTS) {
          emojis.add(new Emoji(part));
        }
      }
    }
  }

  /**
   * A copy, so the panel's page does not change under it while more emojis are added.
   */
  @Override public Collection<Emoji> getRecentEmojis() {
    return new ArrayList<>(emojis);
  }

  /**
   * Moves the emoji to the front; the oldest one drops off past MAX_RECENTS.
   */
  @Override public void addEmoji(final Emoji emoji) {
    emojis.remove(emoji);
    emojis.add(0, emoji);
    while (emojis.size() > MAX_RECENTS) {
      emojis.remove(emojis.size() - 1);
    }
  }

  @Override public void persist() {
    StringBuilder sb = new StringBuilder();
    for (Emoji emoji : emojis) {
      if (sb.length() > 0) {
        sb.append(SEPARATOR);
      }
      sb.append(emoji.getEmoji());
    }
    preferences.edit().putString(RECENT_EMOJIS, sb.toString()).apply();
  }
}
