/*
 * Lists ten mail-provider tiles and, on a tap, records an analytics event with the provider code
 * and starts an account-setup screen for result with request code 2. Google goes to
 * AddAccountActivity only when Play Services are available, and Yahoo goes to its OAuth screen.
 * Outlook, Hotmail, Office, MSN and Live share NewOutlookWebActivity and are told apart by codes
 * 3, 7, 8, 9 and 10, while Exchange, iCloud and other use AddAccountActivity with 4, 5 and 6. A
 * RESULT_OK from any started screen closes this picker.
 */
package com.belrador.letterchat.ui.activities.addaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.ToastUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.belrador.letterchat.R;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.addaccount.oauth.outlook.NewOutlookWebActivity;
import com.belrador.letterchat.ui.activities.addaccount.oauth.yahoo.YahooOauthActivity;

public class AddAccountProviderActivity extends BaseActivity implements View.OnClickListener {

    ProviderItemLayout imgGoogle;
    ProviderItemLayout imgYahoo;
    ProviderItemLayout imgOutlook;
    ProviderItemLayout imgExchange;
    ProviderItemLayout imgICloud;
    ProviderItemLayout imgOther;
    ProviderItemLayout imgHotmail;
    ProviderItemLayout imgOffice;
    ProviderItemLayout imgMsn;
    ProviderItemLayout imgLive;

    /**
     * Read from the type extra, default false; when true, initTitle skips setBackPressed.
     */
    boolean isNoAccount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_account_provider_acitvity;
    }


    @Override
    protected void initBundleExtra() {
        isNoAccount = getIntent().getBooleanExtra("type", false);
    }

    /**
     * Reads isNoAccount, so it gives the right title bar only after initBundleExtra has run.
     */
    @Override
    protected void initTitle(NavBarView navBarView) {
        if (!isNoAccount) {
            setBackPressed();
        }
        setTitle(getString(R.string.others_Add_Account));
    }

    @Override
    protected void findViewById() {
        imgGoogle = (ProviderItemLayout) findView(R.id.img_google);
        imgYahoo = (ProviderItemLayout) findView(R.id.img_yahoo);
        imgOutlook = (ProviderItemLayout) findView(R.id.img_outlook);
        imgExchange = (ProviderItemLayout) findView(R.id.img_exchange);
        imgICloud = (ProviderItemLayout) findView(R.id.img_icloud);
        imgOther = (ProviderItemLayout) findView(R.id.img_other);
        imgHotmail = (ProviderItemLayout) findView(R.id.img_hotmail);
        imgOffice = (ProviderItemLayout) findView(R.id.img_office);
        imgMsn = (ProviderItemLayout) findView(R.id.img_msn);
        imgLive = (ProviderItemLayout) findView(R.id.img_live);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imgGoogle.setOnClickListener(this);
        imgYahoo.setOnClickListener(this);
        imgOutlook.setOnClickListener(this);
        imgExchange.setOnClickListener(this);
        imgOther.setOnClickListener(this);
        imgICloud.setOnClickListener(this);
        imgHotmail.setOnClickListener(this);
        imgOffice.setOnClickListener(this);
        imgMsn.setOnClickListener(this);
        imgLive.setOnClickListener(this);
    }

    /**
     * Only the result code is checked: RESULT_OK from any request closes the picker, and a
     * cancelled or failed setup leaves it open for another choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Calls uploadEvent right after posting, so each provider tap triggers an upload.
     */
    private void postEventForProvider(int provider) {
        AnalyticsManager.getInstance().postEvent("add.provider_button", provider);
        AnalyticsManager.getInstance().uploadEvent();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(imgGoogle)) {
            // If Play Services are missing or unusable, the library's error dialog is offered with
            // request code 0, and when it cannot be shown a toast is displayed instead; no
            // analytics event is posted in that branch.
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (code == ConnectionResult.SUCCESS) {
                Intent intent = new Intent(this, AddAccountActivity.class);
                intent.putExtra("ACTION_PROVIDER_SET", 1);
                postEventForProvider(1);
                startActivityForResult(intent, 2);
            } else {
                boolean bResult = GoogleApiAvailability.getInstance().showErrorDialogFragment(this, code, 0);
                if (!bResult) {
                    ToastUtils.showShortToast(this, getResources().getString(R.string.no_goole_play));
                }
            }
        } else if (v.equals(imgYahoo)) {
            // Yahoo uses its own OAuth screen rather than AddAccountActivity, but passes its code
            // 2 the same way.
            Intent intent = new Intent(this, YahooOauthActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET", 2);

            postEventForProvider(2);
            startActivityForResult(intent, 2);
        } else if (v.equals(imgOutlook)) {
            // The five Microsoft-style tiles all open NewOutlookWebActivity, and the
            // ACTION_PROVIDER_SET code is the only extra that tells them apart.
            Intent intent = new Intent(this, NewOutlookWebActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET", 3);

            postEventForProvider(3);
            startActivityForResult(intent, 2);
        } else if (v.equals(imgExchange)) {
            // Exchange, other and iCloud take the AddAccountActivity path; in every branch the
            // analytics code equals the extra.
            Intent intent = new Intent(this, AddAccountActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET", 4);

            postEventForProvider(4);
            startActivityForResult(intent, 2);
        } else if (v.equals(imgOther)) {
            Intent intent = new Intent(this, AddAccountActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET", 6);

            postEventForProvider(6);
            startActivityForResult(intent, 2);
        } else if (v.equals(imgICloud)) {
            Intent intent = new Intent(this, AddAccountActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET", 5);

            postEventForProvider(5);
            startActivityForResult(intent, 2);
        } else if (v.equals(imgHotmail)) {
            Intent intent = new Intent(this, NewOutlookWebActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET", 7);

            postEventForProvider(7);
            startActivityForResult(intent, 2);
        } else if (v.equals(imgOffice)) {
            Intent intent = new Intent(this, NewOutlookWebActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET", 8);

            postEventForProvider(8);
            startActivityForResult(intent, 2);
        } else if (v.equals(imgMsn)) {
            Intent intent = new Intent(this, NewOutlookWebActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET", 9);

            postEventForProvider(9);
            startActivityForResult(intent, 2);
        } else if (v.equals(imgLive)) {
            Intent intent = new Intent(this, NewOutlookWebActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET", 10);

            postEventForProvider(10);
            startActivityForResult(intent, 2);
        }
    }
}
