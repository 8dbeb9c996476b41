/*
 * Builds the notification settings screen with four fixed rows and one row per stored account. The
 * fixed rows open the account list, open the notification action screen, and pick the main or
 * secondary quick action from a fixed list. findViewById binds the fixed rows and shows the saved
 * actions from the shared common settings, then initData fills the account container. A single
 * onClick routes taps on the fixed rows by comparing the clicked view. Account rows use their own
 * listener: a valid account opens its notification page, and an expired one offers a fresh login
 * or a confirmed delete.
 */
package com.belrador.letterchat.ui.activities.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.dialog.AlertDialog;
import com.common.lib.dialog.ListDialog;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.me.layout.AccountListItemLayout;
import com.belrador.letterchat.ui.activities.me.layout.SettingItemLayout;
import com.belrador.letterchat.ui.activities.setting.NotificationActionSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingListActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout accountContainer;
    TextView tvAccount;
    SettingItemLayout mainAction;
    SettingItemLayout subAction;
    private SettingItemLayout notificationAction;
    /**
     * Shared by every account row built in getItemView; the account is read back from the row's
     * tag, so a row must carry its CMAccount as tag or the cast and the isValid check fail.
     */
    private View.OnClickListener accountDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CMAccount account = (CMAccount) v.getTag();
            // A valid account opens New2NotificationSettingActivity with the account object passed
            // under the "item" extra, which the compiler only allows for a Serializable or
            // Parcelable type.
            if (account.isValid) {
                Intent intent = new Intent(NotificationSettingListActivity.this, New2NotificationSettingActivity.class);
                intent.putExtra("item", account);
                startActivity(intent);
            } else {
                // For an expired account the message puts the mailbox name in front of the expiry
                // text; confirm sends the user to add the account again, while the cancel button,
                // labelled delete account, opens a second dialog instead of deleting at once.
                AlertDialog dialog = new AlertDialog(NotificationSettingListActivity.this)
                        .setContentText(account.mailbox + getString(R.string.main_Settings_has_expired_Please_log_in_again))
                        .setCancelText(getString(R.string.delete_account))
                        .setConfirmText(getString(R.string.login_again))
                        .setConfirmClickListener(new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(AlertDialog alertDialog) {
                                SettingGuide.gotoAddAccount(NotificationSettingListActivity.this);
                            }
                        }).setCancelClickListener(new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(AlertDialog alertDialog) {
                                AlertDialog dialog = new AlertDialog(NotificationSettingListActivity.this)
                                        .setContentText(getString(R.string.main_Are_you_sure_that_you_want_to_delete_the_Account))
                                        .setCancelText(getResources().getString(R.string.others_CANCEL))
                                        .setConfirmText(getResources().getString(R.string.undo_delete))
                                        .setConfirmClickListener(new AlertDialog.OnClickListener() {
                                            @Override
                                            public void onClick(AlertDialog alertDialog) {
                                                // The analytics event is posted before the delete is
                                                // queued, so it is recorded even if the delete
                                                // itself fails later.
                                                AnalyticsManager.getInstance().postEvent("delete.account");
                                                // The delete is queued on the app's work handler
                                                // rather than run inside the dialog callback.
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

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_setting_list;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        setBackPressed();
        setTitle(getString(R.string.notifications_settings));
    }

    @Override
    protected void findViewById() {
        accountContainer = (LinearLayout) findView(R.id.layout_account_list);
        tvAccount = (TextView) findView(R.id.activity_notification_setting_list_account);
        notificationAction = (SettingItemLayout) findView(R.id.activity_notification_setting_list_action);
        // The account row's label is replaced at runtime with the notification-and-sound text;
        // tapping it opens the account list with type 1.
        tvAccount.setText(getString(R.string.notification_and_sound));
        tvAccount.setOnClickListener(this);
        notificationAction.setOnClickListener(this);
        notificationAction.setIcon(0);
        mainAction = (SettingItemLayout) findView(R.id.activity_notification_action_setting_main);
        subAction = (SettingItemLayout) findView(R.id.activity_notification_action_setting_sub);
        mainAction.setOnClickListener(this);
        subAction.setOnClickListener(this);
        mainAction.setIcon(0);
        subAction.setIcon(0);
        // Both action rows show the saved strings directly, because setAction stores the chosen
        // display text itself and not an index.
        mainAction.showItem(AppContext.getInstance().commonSetting.getNotificationMainAction());
        subAction.showItem(AppContext.getInstance().commonSetting.getNotificationSubAction());
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        setAccountList();
    }

    /**
     * type 1 edits the main action and type 2 the secondary one; any other value shows the dialog
     * but ignores the pick. Choices are the five localized labels in this order, so picking index
     * 2 saves and shows the mark-as-read text.
     */
    private void setAction(final int type) {
        final ArrayList<String> item = new ArrayList<>();
        item.add(getString(R.string.others_Archive));
        item.add(getString(R.string.others_reply));
        item.add(getString(R.string.mark_as_read));
        item.add(getString(R.string.others_Trash));
        item.add(getString(R.string.others_Snooze));
        new ListDialog(this, 0)
                .setList(item)
                .setConfirmClickListener(new ListDialog.OnClickListener() {
                    @Override
                    public void onClick(ListDialog listDialog, int index, String text) {
                        // The saved value comes from item.get(index), the same list handed to the
                        // dialog, so it always matches one of the five labels.
                        if (type == 1) {
                            AppContext.getInstance().commonSetting.setNotificationMainAction(item.get(index));
                            mainAction.showItem(item.get(index));
                        } else {
                            if (type == 2) {
                                AppContext.getInstance().commonSetting.setNotificationSubAction(item.get(index));
                                subAction.showItem(item.get(index));
                            }
                        }
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        // Each branch compares against the views bound in findViewById; a tap on any other view
        // falls through all branches and does nothing.
        if (v.equals(tvAccount)) {
            SettingGuide.gotoAccountList(this, 1);
        } else {
            if (v.equals(notificationAction)) {
                startActivity(new Intent(NotificationSettingListActivity.this, NotificationActionSettingActivity.class));
            } else {
                if (v.equals(mainAction)) {
                    setAction(1);
                } else {
                    if (v.equals(subAction)) {
                        setAction(2);
                    }
                }
            }
        }
    }

    /**
     * Clears the container first so a repeated call does not duplicate rows; then adds one row per
     * account in the order AccountCenter returns them, leaving the container empty when there are
     * no accounts.
     */
    private void setAccountList() {
        accountContainer.removeAllViews();
        List<CMAccount> accountList = AccountCenter.getInstance().getAccountList();
        CMAccount account;
        for (int i = 0; i < accountList.size(); i++) {
            account = accountList.get(i);
            addAccountView(account);
        }
    }


    private void addAccountView(CMAccount account) {
        accountContainer.addView(getItemView(account));
    }

    /**
     * The tag set here is what accountDetailListener casts back to CMAccount, so the listener and
     * the tag must stay paired.
     */
    private View getItemView(CMAccount account) {
        AccountListItemLayout itemLayout = new AccountListItemLayout(this);
        itemLayout.setBackgroundResource(R.drawable.base_theme_selectable_selector);
        itemLayout.setContent(account, account.mailbox);
        itemLayout.setOnClickListener(accountDetailListener);
        itemLayout.setTag(account);
        return itemLayout;
    }

    /**
     * Builds an add-account row with the add icon and the g1 text colour; a tap posts the
     * "add.entrance" event with 3 and then opens the add-account flow.
     */
    private View addAccountView() {
        SettingItemLayout itemLayout = new SettingItemLayout(this);
        itemLayout.setBackgroundResource(R.drawable.base_theme_selectable_selector);
        itemLayout.setContentColor(getResources().getColor(R.color.color_g1));
        itemLayout.setContent(R.mipmap.icon_add, getString(R.string.others_Add_Account));
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.getInstance().postEvent("add.entrance", 3);
                SettingGuide.gotoAddAccount(NotificationSettingListActivity.this);
            }
        });
        return itemLayout;
    }
}
