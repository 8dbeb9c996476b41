/*
 * Holds an AdMob ad row. It can be built with a map of ad views or with the recycler adapter,
 * which is passed on to CheckedHolder.
 */
package com.belrador.letterchat.ui.activities.thread.item;

import android.view.View;

import com.common.widgets.recycler.nrw.CheckedHolder;
import com.common.widgets.recycler.wrapper.AbsRecyclerAdapter;
import com.belrador.letterchat.ad.widgets.ADUnitView;

import java.util.HashMap;

public class ThreadAdMobHolder extends CheckedHolder<ThreadAdMobItem> {

    /**
     * Only the first constructor sets it; the adapter constructor leaves it null.
     */
    private HashMap<String, View> adMap;

    public ThreadAdMobHolder(View itemView, HashMap<String, View> adMap) {
        super(itemView);
        this.adMap = adMap;
    }

    public ThreadAdMobHolder(View itemView, AbsRecyclerAdapter adapter){
        super(itemView, adapter);
    }

    @Override
    public void onBindView(ThreadAdMobItem item, int position) {
        ADUnitView itemView = (ADUnitView)this.itemView;
    }
}
