/*
 * Displays a tip screen from the activity_pay_tip layout and closes itself when the icon_back view
 * is tapped, by passing itself to BaseFragment's removeFragment. init has nothing to set up.
 */
package com.belrador.letterchat.ui.activities.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chatmail.resource.view.FontTextView;
import com.common.lib.ui.BaseFragment;
import com.belrador.letterchat.R;

public class PayWatchTipFragment extends BaseFragment {

    FontTextView tvClose;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_tip;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        // The close control is the view with id icon_back, cast to FontTextView, so the layout
        // must give that id to such a view.
        tvClose = (FontTextView) parentView.findViewById(R.id.icon_back);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFragment(PayWatchTipFragment.this);
            }
        });
    }

    @Override
    public void init(Bundle savedInstanceState) {

    }
}
