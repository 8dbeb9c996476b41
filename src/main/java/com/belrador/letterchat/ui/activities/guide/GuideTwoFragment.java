/*
 * Second page of GuideActivity's pager, reached from the first by swipe or by the start button. It
 * only supplies its layout id and leaves createView and init empty.
 */
package com.belrador.letterchat.ui.activities.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.lib.ui.BaseFragment;
import com.belrador.letterchat.R;

public class GuideTwoFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide_two;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {

    }

    @Override
    public void init(Bundle savedInstanceState) {

    }
}
