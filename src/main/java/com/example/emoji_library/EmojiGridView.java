/*
 * Grid of emoji cells with a fixed eight columns, whose column width and spacing come from
 * dimension resources. Top padding uses the vertical spacing and the other sides the horizontal
 * spacing. Content may draw into the padding, and the scrollbar and overscroll effect are off.
 */
package com.example.emoji_library;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.GridView;

class EmojiGridView extends GridView {

  /**
   * Passes null attributes so both constructors run the same setup.
   */
  EmojiGridView(final Context context) {
    this(context, null);
  }

  public EmojiGridView(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    Resources resources = getResources();

    setColumnWidth(resources.getDimensionPixelSize(R.dimen.emoji_grid_view_column_width));
    int horizontalSpacing = resources.getDimensionPixelSize(R.dimen.emoji_grid_view_spacing);
    setHorizontalSpacing(horizontalSpacing);
    setVerticalSpacing(resources.getDimensionPixelSize(R.dimen.emoji_grid_view_vertical_spacing));
    setPadding(horizontalSpacing, resources.getDimensionPixelSize(R.dimen.emoji_grid_view_vertical_spacing), horizontalSpacing, horizontalSpacing);
    setNumColumns(8);
    setVerticalScrollBarEnabled(false);
    setClipToPadding(false);
    setOverScrollMode(OVER_SCROLL_NEVER);
  }
}
