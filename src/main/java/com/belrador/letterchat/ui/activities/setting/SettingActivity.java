/*
 * Shows the top-level settings menu as a column of icon-and-label rows, each leading to another
 * screen. findViewById only binds the rows; initData then gives each its icon and label and
 * attaches click handling, so it relies on findViewById having run first. Most rows share onClick,
 * which matches the tapped view against the fields and calls SettingGuide helpers or
 * DataSavingActivity, posting analytics events for two of them. The guide row has its own
 * listener, which starts GuideActivity.
 */
package com.belrador.letterchat.ui.activities.setting;

import android.os.Bundle;
import android.view.View;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.guide.GuideActivity;
import com.belrador.letterchat.ui.activities.me.SettingGuide;
import com.belrador.letterchat.ui.activities.me.layout.SettingItemLayout;
import com.belrador.letterchat.ui.activities.setting.datasaving.DataSavingActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener {


    private SettingItemLayout storageView;
    private SettingItemLayout recommendView;
    private SettingItemLayout feedbackView;
    private SettingItemLayout aboutView;
    SettingItemLayout mLayoutSetting;
    SettingItemLayout snoozeView;
    private SettingItemLayout dataSavingView;
    private SettingItemLayout guideLayout;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBar) {
        navBar.setTitle(getString(R.string.settings));
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        storageView = (SettingItemLayout) findViewById(R.id.fragment_me_manage_storage);
        recommendView = (SettingItemLayout) findViewById(R.id.fragment_me_recommend);
        feedbackView = (SettingItemLayout) findViewById(R.id.fragment_me_feedback);
        aboutView = (SettingItemLayout) findViewById(R.id.fragment_me_about);
        mLayoutSetting = (SettingItemLayout) findViewById(R.id.layout_notifications);
        snoozeView = (SettingItemLayout) findViewById(R.id.fragment_me_snooze);
        dataSavingView = (SettingItemLayout) findViewById(R.id.fragment_me_manage_flow);
        guideLayout = (SettingItemLayout) findViewById(R.id.fragment_me_guide);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The guide row is left out of this shared listener because it gets a separate listener
        // below.
        storageView.setOnClickListener(this);
        recommendView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        mLayoutSetting.setOnClickListener(this);
        snoozeView.setOnClickListener(this);
        dataSavingView.setOnClickListener(this);

        mLayoutSetting.setContent(R.mipmap.icon_notification_setting, getString(R.string.notifications));
        storageView.setContent(R.mipmap.icon_manage_storage, getString(R.string.manage_storage));
        recommendView.setContent(R.mipmap.icon_recommend, getString(R.string.setting_recommend));
        feedbackView.setContent(R.mipmap.icon_feedback, getString(R.string.setting_feedback));
        aboutView.setContent(R.mipmap.icon_about, getString(R.string.setting_about));
        snoozeView.setContent(R.mipmap.remind_later, getString(R.string.snooze_setting));

        // The guide row reuses the about row's icon.
        guideLayout.setContent(R.mipmap.icon_about, getString(R.string.guide));
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideActivity.start(SettingActivity.this);
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.equals(storageView)) {
            SettingGuide.gotoNewManageStorageSettings(this);
        } else if (v.equals(recommendView)) {
            SettingGuide.gotoRecommendFriends(this, "RECOMMEND");
        } else if (v.equals(feedbackView)) {
            SettingGuide.gotoFeedback(this);
        } else if (v.equals(aboutView)) {
            SettingGuide.gotoAbout(this);
        } else if (v.equals(mLayoutSetting)) {
            // Opens the account list with 1, while GeneralSettingsActivity's sync folder row
            // passes 2 to the same helper.
            SettingGuide.gotoAccountList(this, 1);
        } else if (v.equals(snoozeView)) {
            // Posts the snooze analytics event with value 2 before opening the snooze screen.
            AnalyticsManager.getInstance().postEvent("snooze.snooze_setting", 2);
            SettingGuide.gotoSnooze(this);
        } else if (v.equals(dataSavingView)) {
            // Uses the same event name and value as the data saving row in
            // GeneralSettingsActivity, so both entry points post an identical event.
            AnalyticsManager.getInstance().postEvent("data_saving.data_saving_open", 1);
            DataSavingActivity.start(this);
        }
    }
}
