/*
 * Lets the user turn the app badge count on or off and pick one of two unread badge types, all
 * stored in AppContext's shared commonSetting. findViewById labels the three rows and sends all
 * their toggles to onChecked, and initData then restores the rows from the stored values.
 * onChecked writes the new value, keeps the two type rows behaving as a pair, and finishes by
 * calling UnreadCounter.INSTANCE.checkUnreadCount so the badge is recomputed with the setting just
 * saved.
 */
package com.belrador.letterchat.ui.activities.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.ui.activities.me.layout.NotificationItemLayout;
import com.belrador.letterchat.ui.activities.thread.UnreadCounter;
import com.belrador.letterchat.ui.layout.ToggleView;

public class BadgeSettingActivity extends BaseActivity implements ToggleView.OnToggleCheckedListener{

    /**
     * Container holding the two type rows; it is visible only while the badge switch is on, both
     * when the screen opens and after each toggle of the switch.
     */
    LinearLayout unreadTypeLayout;
    NotificationItemLayout switchLayout;
    NotificationItemLayout unreadLayout;
    NotificationItemLayout showOneLayout;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_badge_setting;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBar) {
        setTitle(getResources().getString(R.string.others_App_Badge_Count));
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        unreadTypeLayout = (LinearLayout) findView(R.id.activity_badge_settings_unread_type);
        switchLayout = (NotificationItemLayout) findView(R.id.activity_badge_settings_switch);
        unreadLayout = (NotificationItemLayout)findView(R.id.activity_badge_settings_unread);
        showOneLayout = (NotificationItemLayout)findView(R.id.activity_badge_settings_show_one);
        switchLayout.setLabel(getResources().getString(R.string.others_App_Badge_Count));
        switchLayout.setToggleResId(R.mipmap.toggle_on, R.mipmap.toggle_off);
        switchLayout.setOnToggleCheckedListener(this);

        unreadLayout.setLabel(getResources().getString(R.string.unread_count));
        unreadLayout.setToggleResId(R.mipmap.select_1, R.mipmap.select_0);
        unreadLayout.setOnToggleCheckedListener(this);

        showOneLayout.setLabel(getResources().getString(R.string.unread_count_show_one));
        showOneLayout.setToggleResId(R.mipmap.select_1, R.mipmap.select_0);
        showOneLayout.setOnToggleCheckedListener(this);
    }

    @Override
    public void onChecked(View view, boolean check) {
        // The three rows share this one listener, so each is told apart by comparing the view
        // against the stored row fields.
        if (view.equals(switchLayout)) {
            AppContext.getInstance().commonSetting.setUnreadSwitch(check);
            if (check) {
                unreadTypeLayout.setVisibility(View.VISIBLE);
            }else {
                unreadTypeLayout.setVisibility(View.GONE);
            }
        } else if(view.equals(unreadLayout)) {
            // the two unread types act as radio buttons: one of them always stays checked
            AppContext.getInstance().commonSetting.setUnreadType(1);
            // Example: the stored type is 2 and the user taps this row on, so type 1 is saved and
            // showOneLayout is unchecked. Tapping this row off instead puts its own check back and
            // saves type 1 again, so the pair never ends with nothing selected.
            if (check) {
                showOneLayout.setChecked(!check, false);
            }else {
                unreadLayout.setChecked(!check, false);
            }
        } else if(view.equals(showOneLayout)) {
            // Mirror of the branch above for type 2: checking clears unreadLayout, and unchecking
            // re-checks this row while type 2 is saved either way.
            AppContext.getInstance().commonSetting.setUnreadType(2);
            if (check) {
                unreadLayout.setChecked(!check, false);
            }else {
                showOneLayout.setChecked(!check, false);
            }
        }
        // Runs after every toggle, the master switch included, so the badge reflects whichever
        // value was just saved.
        UnreadCounter.INSTANCE.checkUnreadCount(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        switchLayout.setChecked(AppContext.getInstance().commonSetting.getUnreadSwitch(),false);
        if(AppContext.getInstance().commonSetting.getUnreadSwitch()) {
            unreadTypeLayout.setVisibility(View.VISIBLE);
        }else {
            unreadTypeLayout.setVisibility(View.GONE);
        }
        // Any stored type other than 1, such as 0 or 2, checks the second row, so exactly one of
        // the pair starts out selected.
        if (AppContext.getInstance().commonSetting.getUnreadType() == 1) {
            unreadLayout.setChecked(true, false);
            showOneLayout.setChecked(false, false);
        }else {
            unreadLayout.setChecked(false, false);
            showOneLayout.setChecked(true, false);
        }
    }
}
