/*
 * Hosts the manual account-setting form. It reads the "setting" and "provider" extras, attaches
 * either the Exchange or the IMAP settings fragment into one container, and closes itself when an
 * ACTION_PROVIDER_RELOGIN broadcast arrives. initData builds both fragments from the setting
 * loaded in initBundleExtra, so that extra must already be read when initData runs.
 */
package com.belrador.letterchat.ui.activities.addaccount.oauth.imap;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.lib.ui.BaseFragment;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.addaccount.IMAPSetting;

public class NewAccountSettingActivity extends BaseActivity{
    private IMAPSetting setting;
    String provider;

    private NewImapSettingFragment imapSettingFragment;
    private NewExchangeSettingFragment exchangeSettingFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_account_setting;
    }

    @Override
    protected void initBundleExtra() {
        setting = (IMAPSetting) getIntent().getSerializableExtra("setting");
        provider = getIntent().getStringExtra("provider");
    }

    @Override
    protected void initTitle(NavBarView navbarView) {
        setBackPressed();
        navbarView.setTitle(getString(R.string.others_Add_Account));
    }

    @Override
    protected void findViewById() {
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The form shown takes over this screen's nav bar: its title, back and LOGIN item.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).needInvokeToolbar()) {
            ((BaseFragment) fragment).invokeToolbar();
        }
    }

    @Override
    public void onReceive(String action, int r_code, Bundle bundle) {
        super.onReceive(action, r_code, bundle);
        // The user is told to log in from the right provider and this screen closes, discarding
        // whatever was typed into the form.
        if (action.equals("ACTION_PROVIDER_RELOGIN")) {
            ToastUtils.showShortToast(this, "You should login from right provider.");
            finish();
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        // The relogin broadcast only matches this screen's receiver once its action is part of
        // this filter.
        filter.addAction("ACTION_PROVIDER_RELOGIN");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imapSettingFragment = NewImapSettingFragment.getInstance(setting);
        exchangeSettingFragment = NewExchangeSettingFragment.getInstance(setting);
        // Only an exact "exchange" provider shows the Exchange form; null or any other value falls
        // back to IMAP. Both fragments are created, but only one is attached.
        if ("exchange".equals(provider)) {
            addNewFragment(exchangeSettingFragment,R.id.activity_account_setting_fragmentContainer,R.anim.anim_fade_in,R.anim.anim_fade_out);
        } else {
            addNewFragment(imapSettingFragment, R.id.activity_account_setting_fragmentContainer, R.anim.anim_fade_in, R.anim.anim_fade_out);
        }
    }

}
