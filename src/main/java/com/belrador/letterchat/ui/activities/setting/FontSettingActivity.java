/*
 * Declares an activity whose hooks are all empty: getLayoutId returns 0, and no title, views or
 * data are set up.
 */
package com.belrador.letterchat.ui.activities.setting;

import android.os.Bundle;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;

public class FontSettingActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBar) {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
