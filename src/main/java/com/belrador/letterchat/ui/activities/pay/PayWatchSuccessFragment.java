/*
 * Displays a success screen whose close button removes this fragment through BaseFragment's
 * removeFragment. init is empty because all wiring happens when the view is created.
 */
package com.belrador.letterchat.ui.activities.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.common.lib.ui.BaseFragment;
import com.belrador.letterchat.R;

public class PayWatchSuccessFragment extends BaseFragment {

    Button btnClose;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_pay_watch_success;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        btnClose = (Button) parentView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the outer instance, since this inside the listener would be the listener
                // itself.
                removeFragment(PayWatchSuccessFragment.this);
            }
        });
    }

    @Override
    public void init(Bundle savedInstanceState) {

    }
}
