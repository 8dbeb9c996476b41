/*
 * Shows the message threads of one virtual folder, whose name and id come in as intent extras. It
 * hosts a ThreadFragmentWithoutFolderSwitcher and sends back presses to it while it is in edit
 * mode.
 */
package com.belrador.letterchat.ui.activities.me;

import android.os.Bundle;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.thread.ThreadFragmentWithoutFolderSwitcher;

public class VFolderMessageListActivity extends BaseActivity {
    /**
     * Intent keys that callers must use to pass the virtual folder's name and id.
     */
    public static final String EXTRA_VIRTUAL_FOLDER ="virtual_folder";

    public static  final  String EXTRA_VIRTUAL_FOLDER_ID="virtual_folder_id";

    protected ThreadFragmentWithoutFolderSwitcher threadFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_messagelist;
    }

    @Override
    protected void initBundleExtra() {
        String virtualFolder=getIntent().getStringExtra(EXTRA_VIRTUAL_FOLDER);
        String virtualFolderId=getIntent().getStringExtra(EXTRA_VIRTUAL_FOLDER_ID);
        // When the activity is recreated, the fragment manager has already restored the earlier
        // fragment into this container. That fragment is reused and given the folder again, rather
        // than a second one being added.
        Object existing=getSupportFragmentManager().findFragmentById(R.id.layout_messagelist_fragment);
        if (existing instanceof ThreadFragmentWithoutFolderSwitcher) {
            threadFragment=(ThreadFragmentWithoutFolderSwitcher) existing;
            threadFragment.setDefaultFolder(virtualFolderId,virtualFolder);
            return;
        }
        threadFragment=new ThreadFragmentWithoutFolderSwitcher();
        threadFragment.setDefaultFolder(virtualFolderId,virtualFolder);
        // commitAllowingStateLoss lets the add go through even after state was saved, in which
        // case the transaction is not kept across a restore.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layout_messagelist_fragment, threadFragment)
                .commitAllowingStateLoss();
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

    @Override
    public void onBackPressed() {
        // A back press first ends edit mode and keeps the screen open. Only a press made outside
        // edit mode leaves the screen.
        if (threadFragment.isEditing()) {
            threadFragment.stopEdit();
        } else
            super.onBackPressed();
    }
}
