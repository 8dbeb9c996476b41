/*
 * Lets the user pick which action a left-to-right or right-to-left swipe triggers, keeping the
 * choice in the app's shared common setting. findViewById binds three pick rows and routes their
 * clicks here. initData shows the stored values and builds the option list. onClick opens a list
 * dialog whose chosen entry is saved, shown on its row and broadcast. The third row sets both
 * directions back to fixed values.
 */
package com.belrador.letterchat.ui.activities.setting;

import android.os.Bundle;
import android.view.View;

import com.common.lib.dialog.ListDialog;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.ui.activities.snooze.SnoozeTimeItemPickLayout;

import java.util.ArrayList;

public class SwipeSettingActivity extends BaseActivity implements View.OnClickListener {

    SnoozeTimeItemPickLayout leftView;
    SnoozeTimeItemPickLayout rightView;
    SnoozeTimeItemPickLayout defaultView;


    /**
     * Each label is both what the dialog shows and what gets stored, so the saved setting is the
     * text itself; for example, picking position 1 stores "Archive".
     */
    ArrayList<String> list = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_swipe_setting;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        setTitle(getResources().getString(R.string.swipe_settings));
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        leftView = findView(R.id.activity_swipe_setting_left);
        rightView = findView(R.id.activity_swipe_setting_right);
        defaultView = findView(R.id.activity_swipe_setting_default);

        // All three rows share this activity as their click listener, and onClick tells them apart
        // by comparing the clicked view with each field.
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        defaultView.setOnClickListener(this);

        leftView.setLabel(getResources().getString(R.string.left_to_right));
        leftView.setToggleResId(R.mipmap.icon_swipe_left, R.mipmap.icon_swipe_left);

        rightView.setLabel(getResources().getString(R.string.right_to_left));
        rightView.setToggleResId(R.mipmap.icon_swipe_right, R.mipmap.icon_swipe_right);

        defaultView.setLabel(getResources().getString(R.string.reset_snooze));
        defaultView.setToggleResId(R.mipmap.icon_undo_black, R.mipmap.icon_undo_black);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // These calls use the row fields, so findViewById must have assigned them before initData
        // runs, or they are still null.
        leftView.setContent(AppContext.getInstance().commonSetting.getSwipeLToR());
        rightView.setContent(AppContext.getInstance().commonSetting.getSwipeRToL());

        // The order matters, because the dialog's position is used directly as an index into this
        // list.
        list.add("Trash");
        list.add("Archive");
        list.add("Mark as Read");
        list.add("Snooze");
        list.add("Flag");
        list.add("Move to");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(leftView)) {
            new ListDialog(this, 0)
                    .setList(list)
                    .setConfirmClickListener(new ListDialog.OnClickListener() {
                        @Override
                        public void onClick(ListDialog listDialog, int position) {
                            AppContext.getInstance().commonSetting.setSwipeLToR(list.get(position));
                            leftView.setContent(list.get(position));
                            // After saving, this sends the "ACTION_NEW_EMAIL" action with code
                            // 0x100009 to whatever receivers are registered for it; the
                            // right-to-left branch sends the same.
                            AppContext.getBroadcast().sendBroadcast("ACTION_NEW_EMAIL", 0x100009);
                        }
                    }).show();

        } else if (v.equals(rightView)) {
            new ListDialog(this, 0)
                    .setList(list)
                    .setConfirmClickListener(new ListDialog.OnClickListener() {
                        @Override
                        public void onClick(ListDialog listDialog, int position) {
                            AppContext.getInstance().commonSetting.setSwipeRToL(list.get(position));
                            rightView.setContent(list.get(position));
                            AppContext.getBroadcast().sendBroadcast("ACTION_NEW_EMAIL", 0x100009);
                        }
                    }).show();
        } else if (v.equals(defaultView)) {
            // restore the default swipe actions
            AppContext.getInstance().commonSetting.setSwipeLToR("Snooze");
            // Both reset values, "Snooze" and "Archive", are entries in the option list, so the
            // dialogs can still show them as choices.
            AppContext.getInstance().commonSetting.setSwipeRToL("Archive");
            // The rows read the values back from the setting instead of using the literals, so
            // they show whatever the setting returns after the write.
            leftView.setContent(AppContext.getInstance().commonSetting.getSwipeLToR());
            rightView.setContent(AppContext.getInstance().commonSetting.getSwipeRToL());
        }
    }
}
