/*
 * Hosts storage management: the screen titles itself with the manage_storage string and wires the
 * back action through the base class. When its data is set up, it adds a ScanStorageFragment into
 * its root container with fade-in and fade-out animations. It reads no intent extras and looks up
 * no views of its own.
 */
package com.belrador.letterchat.ui.activities.me;

import android.os.Bundle;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;

public class NewManageStorageActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_manage_storage;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        navBarView.setTitle(R.string.manage_storage);
        setBackPressed();
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ScanStorageFragment fragment = new ScanStorageFragment();
        addNewFragment(fragment, R.id.activity_new_manage_storage, R.anim.anim_fade_in, R.anim.anim_fade_out);

    }
}
