/*
 * Shows the activity_message_search layout and leaves every BaseActivity hook empty, so it reads
 * no extras, sets no title and loads no data of its own.
 */
package com.belrador.letterchat.ui.activities.message;

import android.os.Bundle;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;

public class MessageSearchActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_search;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBarView) {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
