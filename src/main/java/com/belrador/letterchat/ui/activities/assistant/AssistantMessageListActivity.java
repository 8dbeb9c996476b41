package com.belrador.letterchat.ui.activities.assistant;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.AggregatedFolders;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.thread.ThreadFragmentWithoutFolderSwitcher;

/**
 * The messages of one category. The extra "category" is the category id; "from" is true when the
 * drawer opened it, which gives the title a menu icon instead of a back arrow.
 */
public class AssistantMessageListActivity extends BaseActivity {

    ThreadFragmentWithoutFolderSwitcher threadFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_messagelist;
    }

    @Override
    protected void initBundleExtra() {
        String category = getIntent().getStringExtra("category");
        boolean fromDrawer = getIntent().getBooleanExtra("from", false);

        threadFragment = new ThreadFragmentWithoutFolderSwitcher();
        Bundle args = new Bundle();
        args.putBoolean("from", fromDrawer);
        threadFragment.setArguments(args);
        threadFragment.setDefaultFolder(category, getCategoryName(category));
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layout_messagelist_fragment, threadFragment)
                .commitAllowingStateLoss();
    }

    /**
     * The category's name, or the aggregated folder's, or the id itself.
     */
    private String getCategoryName(String category) {
        EmailFolderModel model = AccountCenter.getInstance().getCategoryById(category);
        if (model == null) {
            model = AggregatedFolders.getInstance().getAggregatedFolderById(category);
        }
        if (model != null && !TextUtils.isEmpty(model.folder)) {
            return model.folder;
        }
        return category;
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
        // Back first leaves edit mode in the fragment.
        if (threadFragment.isEditing()) {
            threadFragment.stopEdit();
        } else {
            super.onBackPressed();
        }
    }
}
