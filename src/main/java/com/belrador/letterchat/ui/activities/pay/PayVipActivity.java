/*
 * Entry screen for the VIP upgrade. It titles the nav bar, enables back, and in initData puts one
 * fragment into the activity_pay_vip container. That is PayResultFragment tagged PayResult when
 * the stored VIP flag is set, and PayTipFragment tagged PayTip otherwise. The flag is read once
 * here, so a later change shows only through the fragments, such as PayTipFragment swapping in the
 * result view.
 */
package com.belrador.letterchat.ui.activities.pay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.pay.util.IabBroadcastReceiver;
import com.belrador.letterchat.pay.util.IabHelper;

public class PayVipActivity extends BaseActivity {

    IabBroadcastReceiver mBroadcastReceiver;
    private Button btnPurchase;

    // The helper object
    IabHelper mHelper;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // SKU for the VIP subscription
    static final String SKU_VIP_MONTHLY = "com.belrador.letterchat.purchase.vip.monthly";

    static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // Does the user have an active subscription?
    boolean mSubscribedToInfiniteGas = false;

    // Will the subscription auto-renew?
    boolean mAutoRenewEnabled = false;

    // Tracks the currently owned subscription SKU
    String mInfiniteGasSku = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_vip;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        setBackPressed();
        navBarView.setTitle(getString(R.string.upgrade_ad_free));
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; purchase results are handled in the fragments' own
        // onActivityResult.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The choice uses the locally stored flag without a fresh check. PayResultFragment is the
        // one that calls PayApi.checkVip when its stored info is empty.
        if (AppContext.getInstance().commonSetting.getVIPStatus()) {
            PayResultFragment f = new PayResultFragment();
            addNewFragment(f,R.id.activity_pay_vip,"PayResult");
        }else{
            PayTipFragment f = new PayTipFragment();
            addNewFragment(f,R.id.activity_pay_vip,"PayTip");
        }
    }
}
