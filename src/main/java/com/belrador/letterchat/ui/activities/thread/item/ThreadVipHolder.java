/*
 * Binds the VIP row; onBindView sets nothing, so the row shows its layout as inflated.
 */
package com.belrador.letterchat.ui.activities.thread.item;

import android.view.View;

import com.common.widgets.recycler.nrw.CheckedHolder;

public class ThreadVipHolder extends CheckedHolder<ThreadVipItem>{

    public ThreadVipHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindView(ThreadVipItem threadVipItem, int pos) {

    }
}
