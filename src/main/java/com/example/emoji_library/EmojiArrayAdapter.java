/*
 * Shows an array of Emoji as grid cells, each a TextView holding the emoji's text, and passes a
 * click on a cell to an optional listener. getView reuses recycled views through a ViewHolder kept
 * as the view's tag. The holder also stores the emoji bound at that position, and the click
 * handler reads it back, so a reused cell reports its current emoji. updateEmojis replaces the
 * whole list.
 */
package com.example.emoji_library;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.emoji_library.emoji.Emoji;
import com.example.emoji_library.listeners.OnEmojiClickedListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

final class EmojiArrayAdapter extends ArrayAdapter<Emoji> {

  @Nullable
  OnEmojiClickedListener onEmojiClickedListener;

  /**
   * Copies into a growable ArrayList because ArrayAdapter's clear and addAll, used by
   * updateEmojis, fail on a fixed-size list.
   */
  private static List<Emoji> toList(final Emoji[] data) {
    List<Emoji> list = new ArrayList<>(data.length);
    Collections.addAll(list, data);
    return list;
  }

  EmojiArrayAdapter(final Context context, final Emoji[] data) {
    super(context, R.layout.emoji_text_view, toList(data));
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    ViewHolder viewHolder;

    View returnView = convertView;

    // Inflate a new view when there is none to reuse.
    if (returnView == null) {
      returnView = LayoutInflater.from(getContext()).inflate(R.layout.emoji_text_view, null);
      viewHolder = new ViewHolder();
      viewHolder.icon = (TextView) returnView.findViewById(R.id.emoji_icon);
      returnView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) returnView.getTag();
    }
    viewHolder.emoji = getItem(position);
    viewHolder.icon.setText(getItem(position).getEmoji());
    returnView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        // The listener is read at click time, so one set after binding still applies; while it is
        // null, clicks do nothing.
        if (onEmojiClickedListener != null) {
          ViewHolder viewHolder = (ViewHolder) v.getTag();
          onEmojiClickedListener.onEmojiClicked(viewHolder.emoji);
        }
      }
    });
    return returnView;
  }

  public void updateEmojis(final Collection<Emoji> emojis) {
    clear();
    addAll(emojis);
    notifyDataSetChanged();
  }

  public void setOnEmojiClickedListener(@Nullable final OnEmojiClickedListener onEmojiClickedListener) {
    this.onEmojiClickedListener = onEmojiClickedListener;
  }

  static class ViewHolder {
    TextView icon;
    Emoji emoji;
  }
}
