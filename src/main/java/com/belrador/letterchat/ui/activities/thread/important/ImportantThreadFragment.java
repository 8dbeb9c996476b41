/*
 * Fragment for the important-mail thread folder: it sets the inherited presenter's folder id and
 * display name, and ThreadFragment supplies the rest of the thread list behavior.
 */
package com.belrador.letterchat.ui.activities.thread.important;

import android.content.Context;

import com.common.lib.navigation.NavBarView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.main.ThreadFragment;

public class ImportantThreadFragment extends ThreadFragment {
    public ImportantThreadFragment() {
        presenter.currentFolderId = "Important";
    }

    @Override
    public void onAttach(Context context) {
        // The display name comes from a string resource, so it needs the Context given here. It is
        // set before super.onAttach so the parent's attach logic already sees it.
        presenter.currentFolder = context.getString(R.string.important);
        super.onAttach(context);
    }

    @Override
    protected void initCommonTitle(NavBarView toolbarView) {
        super.initCommonTitle(toolbarView);
    }

    @Override
    protected void initEditingTitle(NavBarView toolbar) {
        super.initEditingTitle(toolbar);
    }
}
