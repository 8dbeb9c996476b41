/*
 * Once footers exist, wraps any adapter set on the grid in a FooterAdapter. The wrapper orders
 * positions as the items, then blank cells up to the end of the last item row, then one full row
 * of cells for each footer. The first cell of a footer row is a FullWidthLayout holding the
 * footer, measured to the grid's content width, and the rest are invisible PlaceholderViews that
 * copy its height. The wrapper forwards the wrapped adapter's change events, and onMeasure passes
 * it the real column count. Adding a footer or setting an adapter builds a new wrapper and
 * releases the old one.
 */
package com.belrador.letterchat.ui.activities.attachments.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that can end with full-width footer views, such as a load-more row. Each footer takes
 * a row of its own: its first cell is stretched over the whole row and the rest are blank.
 * Footer rows are not items: they get no item clicks and do not count for the empty view.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Footers in the order they were added. setAdapter hands the wrapper a copy of this list, so a
     * footer added later reaches the grid only through the re-wrap in addFooterView.
     */
    private final List<View> mFooterViews = new ArrayList<>();
    /**
     * The adapter last passed to setAdapter, kept unwrapped so addFooterView can wrap it again.
     */
    private ListAdapter mAdapter;
    /**
     * Null while there is no adapter or no footer; replaced on every setAdapter, so only one
     * wrapper listens to the adapter at a time.
     */
    private FooterAdapter mFooterAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a footer below all items; an adapter already set is wrapped again to show it.
     */
    public void addFooterView(View view) {
        mFooterViews.add(view);
        if (mAdapter != null) {
            setAdapter(mAdapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (mFooterAdapter != null) {
            // The old wrapper stops forwarding the adapter's change events and empties its footer
            // holders before the new wrapper adds the same footers to holders of its own.
            mFooterAdapter.release();
            mFooterAdapter = null;
        }
        // Without footers the adapter is passed on unwrapped, so positions, view types and clicks
        // are all its own.
        if (adapter != null && !mFooterViews.isEmpty()) {
            // Before the first measure this column count can be a fallback value; onMeasure
            // replaces it through setColumns.
            mFooterAdapter = new FooterAdapter(adapter, new ArrayList<>(mFooterViews), getColumnCount());
            super.setAdapter(mFooterAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto-fit the column count is known only now; the footer rows follow it.
        if (mFooterAdapter != null) {
            mFooterAdapter.setColumns(getColumnCount());
        }
    }

    private int getColumnCount() {
        // getNumColumns can be below 1 before the grid has been measured; a minimum of 1 keeps the
        // modulo and division in FooterAdapter from dividing by zero.
        return Math.max(1, getNumColumns());
    }

    private int getRowWidth() {
        // This is 0 or less until the grid has been measured.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Holds a footer and measures it over the whole row.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int rowWidth = getRowWidth();
            // Until the grid has a width, the spec the grid passed in is kept. After that the
            // footer is measured at exactly the content width, so it spans every column rather
            // than one cell.
            if (rowWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A blank cell. In a footer row it is as high as the footer; after the last item it is as
     * high as the item cells, so the row below starts where it should.
     */
    private class PlaceholderView extends View {
        /**
         * The footer holder whose height this cell copies, or null for a cell that pads the last
         * item row.
         */
        View mRowOwner;

        PlaceholderView(Context context) {
            super(context);
            // INVISIBLE rather than GONE, so the cell still takes up its space in the row.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            if (mRowOwner != null) {
                height = mRowOwner.getMeasuredHeight();
            } else {
                GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
                // Takes the tallest attached item cell and skips footer holders and other blanks.
                // For example, item cells 120 and 140 px high give a 140 px pad.
                for (int i = 0; i < grid.getChildCount(); i++) {
                    View child = grid.getChildAt(i);
                    if (!(child instanceof PlaceholderView) && !(child instanceof FullWidthLayout)) {
                        height = Math.max(height, child.getMeasuredHeight());
                    }
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class FooterAdapter extends BaseAdapter {
        final ListAdapter mWrapped;
        /**
         * The wrapper's own copy of the footer list, index-aligned with mFooterLayouts.
         */
        private final List<View> mFooters;
        private final List<FullWidthLayout> mFooterLayouts = new ArrayList<>();
        private int mColumns;

        /**
         * Forwards the wrapped adapter's changes, so the grid recounts the padding and footer
         * cells whenever the item count changes.
         */
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        FooterAdapter(ListAdapter adapter, List<View> footers, int columns) {
            mWrapped = adapter;
            mFooters = footers;
            mColumns = columns;
            for (View footer : footers) {
                // A view can have only one parent, so a footer still held by an earlier holder is
                // taken out of it first.
                if (footer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                FullWidthLayout layout = new FullWidthLayout(getContext());
                // A footer without layout params fills the row width and wraps its height; a
                // footer that has params keeps them.
                if (footer.getLayoutParams() == null) {
                    layout.addView(footer, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    layout.addView(footer);
                }
                mFooterLayouts.add(layout);
            }
            // Registered here and undone only by release, so each wrapper that is replaced must be
            // released.
            mWrapped.registerDataSetObserver(mObserver);
        }

        void release() {
            mWrapped.unregisterDataSetObserver(mObserver);
            for (FullWidthLayout layout : mFooterLayouts) {
                layout.removeAllViews();
            }
        }

        void setColumns(int columns) {
            // Notifying only on a real change stops every measure pass from triggering another
            // data refresh.
            if (columns != mColumns) {
                mColumns = columns;
                notifyDataSetChanged();
            }
        }

        /**
         * The items, padded with blanks to the end of their last row.
         */
        private int getItemCellCount() {
            int count = mWrapped.getCount();
            // Example: 7 items in 3 columns leave a remainder of 1, so the count becomes 7 + 3 - 1
            // = 9 cells, of which the last 2 are blanks.
            int remainder = count % mColumns;
            return remainder == 0 ? count : count + mColumns - remainder;
        }

        @Override
        public int getCount() {
            // Example: 9 item cells in 3 columns plus 2 footers give 9 + 2 * 3 = 15 positions.
            return getItemCellCount() + mFooters.size() * mColumns;
        }

        @Override
        public boolean isEmpty() {
            // Only the items decide emptiness, so the grid's empty view shows even while the
            // footers are present.
            return mWrapped.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Blank cells and footer cells are disabled, so item clicks only ever reach real
            // items.
            return position < mWrapped.getCount() && mWrapped.isEnabled(position);
        }

        @Override
        public Object getItem(int position) {
            return position < mWrapped.getCount() ? mWrapped.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mWrapped.getCount() ? mWrapped.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mWrapped.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // The wrapped types plus one for blank cells; footers are never recycled.
            return mWrapped.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Example with 7 items in 3 columns: positions 0 to 6 take the wrapped types, and 7
            // and 8 take the blank type. The footer holders at 9 and 12 are ignored by recycling,
            // so each holder is only ever shown in its own slot. Positions 10, 11, 13 and 14 take
            // the blank type again.
            int itemCount = mWrapped.getCount();
            if (position < itemCount) {
                return mWrapped.getItemViewType(position);
            }
            if (position >= getItemCellCount() && (position - getItemCellCount()) % mColumns == 0) {
                return IGNORE_ITEM_VIEW_TYPE;
            }
            // The wrapped adapter's type count is one past its last type index, so it serves as
            // the blank cells' type.
            return mWrapped.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemCount = mWrapped.getCount();
            if (position < itemCount) {
                return mWrapped.getView(position, convertView, parent);
            }
            int itemCells = getItemCellCount();
            // A recycled blank cell is reused, and its owner is reset below in both branches.
            PlaceholderView placeholder = convertView instanceof PlaceholderView
                    ? (PlaceholderView) convertView : new PlaceholderView(getContext());
            if (position < itemCells) {
                placeholder.mRowOwner = null;
                return placeholder;
            }
            // Example: position 13 with 9 item cells and 3 columns gives footer (13 - 9) / 3 = 1
            // and column 4 % 3 = 1, so it is a blank cell sized to the second footer.
            int footerIndex = (position - itemCells) / mColumns;
            FullWidthLayout footerLayout = mFooterLayouts.get(footerIndex);
            if ((position - itemCells) % mColumns == 0) {
                // The same holder instance is returned every time for this footer.
                return footerLayout;
            }
            placeholder.mRowOwner = footerLayout;
            return placeholder;
        }
    }
}
