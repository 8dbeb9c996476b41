package com.belrador.letterchat.ui.activities.pay;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.PayApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.pay.util.IabHelper;

import java.util.List;

/**
 * Buys the monthly VIP subscription through Play billing. A verified purchase is cached and sent
 * to the server; VIP is set by that upload alone. When the server accepts it the caller gets
 * result code 1125; a failed upload stays cached and is sent again on the next start.
 */
public class PayItemActivity extends BaseActivity {

    // the result PayTipFragment waits for
    static final int RESULT_PURCHASED = 1125;

    IabHelper mHelper;
    // true from the upload until the server answers
    boolean isUploading;

    @Override
    protected int getLayoutId() {
        return 0;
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
    protected void initData(Bundle savedInstanceState) {
        showProgress();
        mHelper = new IabHelper(this, PayVipActivity.base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabHelper.IabResult result) {
                if (mHelper == null) {
                    return;
                }
                if (result.isFailure()) {
                    onPurchaseFailed(result.getMessage());
                    return;
                }
                // the payload names the account the server binds the subscription to: the first
                // valid one, whose token VIP_SUBSCRIPTION_CHECK sends
                List<CMAccount> accounts = AccountCenter.getInstance().getAccountListWithoutInvalidToken();
                mHelper.launchSubscriptionPurchaseFlow(PayItemActivity.this, PayVipActivity.SKU_VIP_MONTHLY,
                        PayVipActivity.RC_REQUEST, mPurchaseFinishedListener, accounts.isEmpty() ? "" : accounts.get(0).mailbox);
            }
        });
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabHelper.IabResult result, IabHelper.Purchase purchase) {
            if (mHelper == null) {
                return;
            }
            if (result.isFailure() || purchase == null) {
                // Backing out of the Play screen is no error worth a message.
                onPurchaseFailed(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED ? null : result.getMessage());
                return;
            }
            if (!PayVipActivity.SKU_VIP_MONTHLY.equals(purchase.getSku())) {
                onPurchaseFailed(result.getMessage());
                return;
            }
            // Kept until the server has it; MainActivity sends it again otherwise.
            AppContext.getInstance().commonSetting.setVIPCache(purchase.getOriginalJson());
            isUploading = true;
            PayApi.uploadPayResult(purchase.getOriginalJson());
        }
    };

    private void onPurchaseFailed(String message) {
        hideEmptyView();
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(this, message);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_VIP_UPLOAD");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        if ("ACTION_VIP_UPLOAD".equals(action) && isUploading) {
            isUploading = false;
            if (type == 1048580) {
                hideEmptyView();
                setResult(RESULT_PURCHASED);
                finish();
            } else {
                onPurchaseFailed(bundle != null ? bundle.getString("message") : null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
}
