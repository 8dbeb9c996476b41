/*
 * Lets the user choose the main and secondary actions for notifications. Both rows show the action
 * strings stored in AppContext's commonSetting. Tapping either row calls setAction, which opens a
 * list of fixed choices and then saves and displays the one picked.
 */
package com.belrador.letterchat.ui.activities.setting;

import android.os.Bundle;
import android.view.View;

import com.common.lib.dialog.ListDialog;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.ui.activities.me.layout.SettingItemLayout;

import java.util.ArrayList;

public class NotificationActionSettingActivity extends BaseActivity implements View.OnClickListener{

    SettingItemLayout mainAction;
    SettingItemLayout subAction;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_action_setting;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBar) {
        setTitle(getString(R.string.others_Notification_Action));
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        mainAction = findView(R.id.activity_notification_action_setting_main);
        subAction = findView(R.id.activity_notification_action_setting_sub);

        mainAction.setOnClickListener(this);
        subAction.setOnClickListener(this);

        mainAction.setIcon(0);
        subAction.setIcon(0);

        // The rows show whatever string is stored, which is the same label text that setAction
        // saves.
        mainAction.showItem(AppContext.getInstance().commonSetting.getNotificationMainAction());
        subAction.showItem(AppContext.getInstance().commonSetting.getNotificationSubAction());
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mainAction)) {
            setAction(1);
        } else if (v.equals(subAction)) {
            setAction(2);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    // type 1 picks the main notification action, type 2 the secondary one
    private void setAction(final int type) {
        // The five choices are fixed English strings rather than string resources, and the chosen
        // text itself is what gets stored, not its position.
        final ArrayList<String> item = new ArrayList<String>();
        item.add("Archive");
        item.add("Reply");
        item.add("Mark as Read");
        item.add("Trash");
        item.add("Snooze");


        new ListDialog(this, 0).
                setList(item)
                .setConfirmClickListener(new ListDialog.OnClickListener() {
                    @Override
                    public void onClick(ListDialog alertDialog, int whiched, String text) {
                        // whiched indexes this same list, so item.get(whiched) returns the tapped
                        // label; for example, tapping the third entry stores and shows "Mark as
                        // Read". A type other than 1 or 2 saves nothing.
                        if (type == 1) {
                            AppContext.getInstance().commonSetting.setNotificationMainAction(item.get(whiched));
                            mainAction.showItem(item.get(whiched));
                        } else if (type == 2) {
                            AppContext.getInstance().commonSetting.setNotificationSubAction(item.get(whiched));
                            subAction.showItem(item.get(whiched));
                        }
                    }
                }).show();
    }
}
