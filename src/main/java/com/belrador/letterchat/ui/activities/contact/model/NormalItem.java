/*
 * A plain recycler list item whose view type is the public type field; equality and hashing use
 * only id and type, so drawableResId and name never affect whether two items are equal.
 */
package com.belrador.letterchat.ui.activities.contact.model;

import com.common.widgets.recycler.nrw.IRecyclerItem;

public class NormalItem implements IRecyclerItem {
    public int drawableResId;
    public String name;
    public int id;
    public int type;
    @Override
    public int getRecyclerItemType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NormalItem that = (NormalItem) o;
        if (id != that.id) return false;
        if (type != that.type) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Same two fields as equals. For example, id 2 and type 1 give 31*2+1 = 63.
        int res = id;
        res = 31 * res + type;
        return res;
    }
}
