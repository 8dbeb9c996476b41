package com.belrador.letterchat.ui.activities.assistant;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.AggregatedFolders;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.me.VFolderMessageListActivity;

/**
 * The messages of one category. The extra "category" is the category id; "from" is true when the
 * drawer opened it, which gives the title a menu icon instead of a back arrow.
 */
public class AssistantMessageListActivity extends VFolderMessageListActivity {

    @Override
    protected void initBundleExtra() {
        String category = getIntent().getStringExtra("category");
        getIntent().putExtra(EXTRA_VIRTUAL_FOLDER_ID, category);
        getIntent().putExtra(EXTRA_VIRTUAL_FOLDER, getCategoryName(category));
        super.initBundleExtra();
        // the transaction is not run yet, so the fragment still takes its arguments
        Bundle args = new Bundle();
        args.putBoolean("from", getIntent().getBooleanExtra("from", false));
        threadFragment.setArguments(args);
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
}
