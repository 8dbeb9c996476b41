/*
 * Shows an account's current sync frequency and links to the per-folder sync screen. The frequency
 * is an int refresh type from 0 to 5: getFrequency turns it into a label, and the picker dialog
 * lists pushItems in the same order, so the chosen index is stored directly as the new type. A
 * pick updates the label, saves the account through AccountCenter and broadcasts ACTION_FOLDERS.
 */
package com.belrador.letterchat.ui.activities.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.lib.dialog.ListDialog;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;

import java.util.ArrayList;
import java.util.List;

public class SyncSettingsActivity extends BaseActivity implements View.OnClickListener {

    private TextView txtSyncFolder;
    private TextView txtSyncFrequency;
    private TextView txtCurrentFrequency;
    private List<String> pushItems;
    private CMAccount mAccount;


    public static void start(Context context, CMAccount account) {

        Intent intent = new Intent(context, SyncSettingsActivity.class);
        intent.putExtra("account", account);
        context.startActivity(intent);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sync_settings;
    }

    @Override
    protected void initBundleExtra() {

        mAccount = (CMAccount) getIntent().getSerializableExtra("account");

    }

    @Override
    protected void initTitle(NavBarView navBarView) {

        setBackPressed();

        // Without an account the generic title is shown instead of the mailbox name.
        if (mAccount != null) {

            navBarView.setTitle(mAccount.mailbox);

        } else {

            navBarView.setTitle(getString(R.string.sync_settings));

        }


    }

    @Override
    protected void findViewById() {

        txtSyncFolder = (TextView) findViewById(R.id.activity_sync_settings_txt_syncFolder);
        txtSyncFrequency = (TextView) findViewById(R.id.activity_sync_settings_txt_syncFrequency);
        txtCurrentFrequency = (TextView) findViewById(R.id.activity_sync_settings_txt_currentFrequency);

        txtSyncFrequency.setOnClickListener(this);
        txtSyncFolder.setOnClickListener(this);

        // Shows the stored refresh type as soon as the views are bound.
        getFrequency(mAccount.currentRefreshType);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        initPushItems();

    }

    /**
     * Later calls clear the list rather than append to it, so no entry is ever duplicated. The
     * order is the contract with getFrequency: index i here must match case i there.
     */
    private void initPushItems() {

        if (pushItems == null) {

            pushItems = new ArrayList<>();

        } else {

            pushItems.clear();
        }
        pushItems.add(getString(R.string.sync_setting_push));
        pushItems.add(getString(R.string.sync_setting_manually));
        pushItems.add(getString(R.string.sync_setting_10_minutes));
        pushItems.add(getString(R.string.sync_setting_hourly));
        pushItems.add(getString(R.string.sync_setting_4_hours));
        pushItems.add(getString(R.string.sync_setting_12_hours));

    }

    /**
     * frequency is the dialog index. Example: choosing the third entry passes 2, which stores
     * refresh type 2 and shows the 10-minute label.
     */
    private void updateAccount(int frequency) {

        getFrequency(frequency);
        mAccount.updateRefreshType(frequency);
        AccountCenter.getInstance().updateAccount(mAccount);
        AppContext.getBroadcast().sendBroadcast("ACTION_FOLDERS", 1048580);

    }

    /**
     * Any value outside 0 to 5 leaves the current label as it was.
     */
    private void getFrequency(int mRefreshType) {

        switch (mRefreshType) {

            case 0:
                txtCurrentFrequency.setText(getString(R.string.sync_setting_push));
                break;

            case 1:
                txtCurrentFrequency.setText(getString(R.string.sync_setting_manually));
                break;

            case 2:
                txtCurrentFrequency.setText(getString(R.string.sync_setting_10_minutes));
                break;

            case 3:
                txtCurrentFrequency.setText(getString(R.string.sync_setting_hourly));
                break;

            case 4:
                txtCurrentFrequency.setText(getString(R.string.sync_setting_4_hours));
                break;

            case 5:
                txtCurrentFrequency.setText(getString(R.string.sync_setting_12_hours));
                break;

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.activity_sync_settings_txt_syncFrequency:

                // The selected index goes straight to updateAccount, which relies on pushItems
                // keeping the refresh-type order.
                new ListDialog(this, 0)
                        .setList(pushItems)
                        .setConfirmClickListener(new ListDialog.OnClickListener() {
                            @Override
                            public void onClick(ListDialog listDialog, int index, String item) {
                                updateAccount(index);
                            }
                        }).show();

                break;

            case R.id.activity_sync_settings_txt_syncFolder:

                // The folder screen receives the same account through its own start, which opens
                // nothing for a null account.
                SyncFolderSettingActivity.start(this, mAccount);
                break;

        }

    }
}
