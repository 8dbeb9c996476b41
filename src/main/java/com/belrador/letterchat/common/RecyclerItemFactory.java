/*
 * Builds NormalItem rows for a RecyclerView adapter. The overloads set progressively more fields:
 * type first, then name and drawableResId, then id. Every other field keeps NormalItem's defaults.
 */
package com.belrador.letterchat.common;

import com.belrador.letterchat.ui.activities.contact.model.NormalItem;

/**
 * RecyclerView.Adapter的数据类generate
 */

public class RecyclerItemFactory {

    public static NormalItem createNormalItem(int type){
        NormalItem item = new NormalItem();
        item.type = type;
        return item;
    }

    public static NormalItem createNormalItem(int type , String name, int drawableResId){
        NormalItem item = new NormalItem();
        item.type = type;
        item.name = name;
        item.drawableResId = drawableResId;
        return item;
    }

    /**
     * Only this overload sets id; items built by the other two keep whatever id NormalItem starts
     * with.
     */
    public static NormalItem createNormalItem(int id, int type , String name, int drawableResId){
        NormalItem item = new NormalItem();
        item.id = id;
        item.type = type;
        item.name = name;
        item.drawableResId = drawableResId;
        return item;
    }

}
