/*
 * Lists the user's mail accounts as rows. Depending on the "type" extra, tapping a valid account
 * opens its details, its notification settings or its folder-sync settings. setAccountList
 * rebuilds the whole container from AccountCenter; it runs at start, on each registered broadcast,
 * and when the details screen opened with request code 1001 returns. Tapping an account whose
 * isValid is false shows a dialog that offers to log in again or delete the account. Deletion
 * needs a second confirmation and is posted to the work handler.
 */
package com.belrador.letterchat.ui.activities.me;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.common.lib.dialog.AlertDialog;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.addaccount.AddAccountProviderActivity;
import com.belrador.letterchat.ui.activities.addaccount.EmailAccountDetailActivity;
import com.belrador.letterchat.ui.activities.me.layout.AccountListItemLayout;
import com.belrador.letterchat.ui.activities.me.layout.SettingItemLayout;

import java.util.List;

public class AccountListActivity extends BaseActivity {
    /**
     * Values of the "type" extra. TYPE_FROM_ACCOUNT is also the default when the extra is absent,
     * and only that type adds the Add Account row and opens account details.
     */
    public static final int TYPE_FROM_ACCOUNT=0;
    public static final int TYPE_FROM_NOTIFICATION=1;
    public static final int TYPE_FROM_SYC_FOLDER=2;

    private LinearLayout accountContainer;
    /**
     * Read once in initBundleExtra; it picks the title, whether the add row appears, and what
     * tapping a valid account opens.
     */
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_list;
    }

    @Override
    protected void initBundleExtra() {
        type = getIntent().getIntExtra("type", TYPE_FROM_ACCOUNT);
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        setBackPressed();
        // A type outside the three constants leaves the title unset.
        if (type == TYPE_FROM_ACCOUNT) {
            navBarView.setTitle(getString(R.string.account));
        } else if (type == TYPE_FROM_NOTIFICATION ) {
            navBarView.setTitle(getString(R.string.notification_and_sound));
        } else if (type == TYPE_FROM_SYC_FOLDER) {
            navBarView.setTitle(getString(R.string.sync_settings));
        }
    }

    @Override
    protected void findViewById() {
        accountContainer = (LinearLayout) findViewById(R.id.activity_account_list);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setAccountList();
    }

    @Override
    public void onReceive(String action, int status, Bundle extra) {
        super.onReceive(action, status, extra);
        if (action.equals("ACTION_LOGOFF")) {
            setAccountList();
        } else if (action.equals("ACTION_GET_PROFILE")) {
            setAccountList();
        } else if (action.equals("ACTION_FOLDERS")) {
            setAccountList();
        } else if (action.equals("ACTION_PUT_PROFILE")) {
            setAccountList();
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_LOGOFF");
        filter.addAction("ACTION_GET_PROFILE");
        filter.addAction("ACTION_FOLDERS");
        filter.addAction("ACTION_PUT_PROFILE");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used when opening EmailAccountDetailActivity, so returning from
        // that screen rebuilds the list.
        if (requestCode == 1001) {
            setAccountList();
        }
    }

    private void setAccountList() {
        // All rows are removed first, so repeated calls do not duplicate them.
        accountContainer.removeAllViews();
        List<CMAccount> accountList = AccountCenter.getInstance().getAccountList();
        // With no accounts, the provider screen is started with "type" set to true and this
        // activity finishes. The loop below then adds nothing, but for TYPE_FROM_ACCOUNT the add
        // row is still built before the activity closes.
        if (accountList.size() == 0) {
            Intent intent = new Intent(this, AddAccountProviderActivity.class);
            intent.putExtra("type", true);
            startActivity(intent);
            finish();
        }
        for (int i = 0, size = accountList.size(); i < size; i++) {
            CMAccount item = accountList.get(i);
            addAccountView(item);
        }

        if(type==TYPE_FROM_ACCOUNT) {
            View addView = addAccountView();
            accountContainer.addView(addView);
        }
    }

    private void addAccountView(CMAccount item) {
        View view = getItemView(item);
        accountContainer.addView(view);

    }

    private View getItemView(CMAccount item) {
        AccountListItemLayout layout = new AccountListItemLayout(this);
        layout.setBackgroundResource(R.drawable.base_theme_selectable_selector);
        layout.setContent(item, item.mailbox);
        layout.setOnClickListener(accountDetailListener);
        // The tag lets accountDetailListener and MeFragment's removal loop recover the account
        // from the row.
        layout.setTag(item);
        // The switch is shown only for accounts whose isValid is false.
        layout.showSwitch(!item.isValid);
        layout.showDefault(item.defaultAccount ? View.VISIBLE : View.GONE);
        return layout;
    }

    private View addAccountView() {
        SettingItemLayout layout = new SettingItemLayout(this);
        layout.setBackgroundResource(R.drawable.base_theme_selectable_selector);
        layout.setContentColor(getResources().getColor(R.color.color_g1));
        layout.setContent(R.mipmap.icon_add, getString(R.string.others_Add_Account));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event with the value 3 before opening the add-account flow.
                AnalyticsManager.getInstance().postEvent("add.entrance", 3);
                SettingGuide.gotoAddAccount(AccountListActivity.this);
            }
        });
        return layout;
    }

    private View.OnClickListener accountDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the CMAccount set in getItemView.
            final CMAccount account = (CMAccount) v.getTag();
            if (account.isValid) {
                if (type==TYPE_FROM_ACCOUNT) {
                    Intent intent=new Intent(AccountListActivity.this,EmailAccountDetailActivity.class);
                    intent.putExtra("email",account.mailbox);
                    startActivityForResult(intent, 1001);
                }else if (type==TYPE_FROM_NOTIFICATION) {
                    Intent intent=new Intent(AccountListActivity.this,New2NotificationSettingActivity.class);
                    intent.putExtra("item", account);
                    startActivity(intent);
                }else if (type==TYPE_FROM_SYC_FOLDER) {
                    SyncFolderSettingActivity.start(AccountListActivity.this, account);
                }
            } else {
                // The message starts with the account's mailbox. Confirm goes to the add-account
                // flow to log in again, and cancel opens a second dialog that confirms deletion.
                final AlertDialog dialog = new AlertDialog(AccountListActivity.this)
                        .setContentText(account.mailbox + getString(R.string.main_Settings_has_expired_Please_log_in_again))
                        .setCancelText(getString(R.string.delete_account))
                        .setConfirmText(getString(R.string.login_again))
                        .setConfirmClickListener(new com.common.lib.dialog.AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(AlertDialog dlg) {
                                SettingGuide.gotoAddAccount(AccountListActivity.this);
                            }
                        }).setCancelClickListener(new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(AlertDialog dlg) {
                                final AlertDialog dialog = new AlertDialog(AccountListActivity.this)
                                        .setContentText(getString(R.string.main_Are_you_sure_that_you_want_to_delete_the_Account))
                                        .setCancelText(getResources().getString(R.string.others_CANCEL))
                                        .setConfirmText(getResources().getString(R.string.undo_delete))
                                        .setConfirmClickListener(new AlertDialog.OnClickListener() {

                                            @Override
                                            public void onClick(AlertDialog dlg) {
                                                AnalyticsManager.getInstance().postEvent("delete.account");
                                                // Deletion is posted to AppContext's workHandler
                                                // instead of running inside the dialog callback; the
                                                // list is then rebuilt by whichever registered
                                                // broadcast follows.
                                                AppContext.getInstance().workHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AccountCenter.getInstance().deleteAccount(account);
                                                    }
                                                });

                                            }
                                        });
                                dialog.changeAlertType(3);
                                dialog.show();
                            }
                        });
                dialog.show();
            }
        }
    };
}
