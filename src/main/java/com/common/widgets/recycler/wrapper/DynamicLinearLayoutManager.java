package com.common.widgets.recycler.wrapper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose RecyclerView follows its items' size, so a wrap_content list (for
 * example a horizontal strip inside another list's row) grows and shrinks as items are added or
 * removed.
 */
public class DynamicLinearLayoutManager extends LinearLayoutManager {

    public DynamicLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Measures the children on every measure pass, so wrap_content takes the size of the items.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
