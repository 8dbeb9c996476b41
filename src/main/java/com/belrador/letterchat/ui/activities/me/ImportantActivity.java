/*
 * Shows one virtual mail folder in a thread list fragment, with the folder name and id taken from
 * the launching intent. initBundleExtra either reuses a fragment already sitting in the list
 * container or creates and adds a new one, and passes it the folder either way. Back presses go to
 * that fragment first.
 */
package com.belrador.letterchat.ui.activities.me;

import android.os.Bundle;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.thread.ThreadFragmentWithoutFolderSwitcher;

/**
 * Important mails virtual folder
 */
public class ImportantActivity extends BaseActivity {
    /**
     * The caller puts the folder name under the first key and its id under the second, both as
     * strings.
     */
    public static final String EXTRA_VIRTUAL_FOLDER = "virtual_folder";
    public static final String EXTRA_VIRTUAL_FOLDER_ID = "virtual_folder_id";

    ThreadFragmentWithoutFolderSwitcher threadFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_important;
    }

    @Override
    protected void initBundleExtra() {
        String virtualFolderName = getIntent().getStringExtra(EXTRA_VIRTUAL_FOLDER);
        String virtualFolderId = getIntent().getStringExtra(EXTRA_VIRTUAL_FOLDER_ID);

        // Reusing a fragment the manager has restored avoids stacking a second list in the same
        // container after the activity is recreated.
        Object existing = getSupportFragmentManager().findFragmentById(R.id.layout_messagelist_fragment);
        if (existing instanceof ThreadFragmentWithoutFolderSwitcher) {
            threadFragment = (ThreadFragmentWithoutFolderSwitcher) existing;
            threadFragment.setDefaultFolder(virtualFolderId, virtualFolderName);
            return;
        }
        threadFragment = new ThreadFragmentWithoutFolderSwitcher();
        threadFragment.setDefaultFolder(virtualFolderId, virtualFolderName);
        // The fragment is added during extras parsing unless one was restored. commitAllowingStateLoss
        // lets the add go through even after state has been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.layout_messagelist_fragment, threadFragment).commitAllowingStateLoss();
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        navBarView.setTitle("Important Emails");
        setBackPressed();
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onBackPressed() {
        // While the list is in edit mode, back only ends editing.
        if (threadFragment.isEditing())
            threadFragment.stopEdit();
        else
            super.onBackPressed();
    }
}
