/*
 * Shows a single toggle row for the charge setting, which is kept in AppContext's commonSetting.
 * Each toggle posts the "charge_steward" analytics event with 1 when turned on and 2 when turned
 * off, and then saves the new state.
 */
package com.belrador.letterchat.ui.activities.setting;

import android.os.Bundle;
import android.view.View;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.me.layout.NotificationItemLayout;
import com.belrador.letterchat.ui.layout.ToggleView;

public class ChargeActivity extends BaseActivity implements View.OnClickListener{

    private NotificationItemLayout chargeItem ;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBar) {
        setBackPressed();
        setTitle(getString(R.string.charge_steward));
    }

    @Override
    protected void findViewById() {
        chargeItem = findView(R.id.activity_general_settings_charge);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Depends on findViewById having assigned chargeItem; the label, description, icons and
        // listener are all set here rather than in findViewById.
        chargeItem.setLabel(getString(R.string.charge_steward));
        chargeItem.setContent(getString(R.string.charge_steward_info));
        chargeItem.setToggleResId(R.mipmap.toggle_on, R.mipmap.toggle_off);
        chargeItem.setOnToggleCheckedListener(new ToggleView.OnToggleCheckedListener() {
            @Override
            public void onChecked(View view, boolean check) {
                AnalyticsManager.getInstance().postEvent("charge_steward", check? 1 : 2);
                AppContext.getInstance().commonSetting.setChargeSetting(check);
            }
        });
        // The saved state is applied last, after the row is fully set up, with false as the second
        // argument.
        chargeItem.setChecked(AppContext.getInstance().commonSetting.getChargeSetting(), false);
    }

    @Override
    public void onClick(View v) {

    }
}
