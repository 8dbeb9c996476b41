/*
 * Builds the charge-setting panel shown inside the lock screen. It inflates its layout into
 * itself, styles the title bar, and binds one toggle item to the charge setting held in
 * AppContext's commonSetting. Flipping the toggle writes the new value straight back to that
 * setting. The back button only hides the panel with GONE, so the same instance can be shown again
 * when the parent sets it VISIBLE.
 */
package com.belrador.letterchat.lockscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.common.lib.navigation.NavBarView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.ui.activities.me.layout.NotificationItemLayout;
import com.belrador.letterchat.ui.layout.ToggleView;

public class ChargeSettingView extends FrameLayout {
    private NotificationItemLayout chargeItem;

    public NavBarView navBarLayout;

    public ChargeSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChargeSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChargeSettingView(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor calls this once. Each call inflates the layout again as new children of
     * this view, so a second call would stack a duplicate panel.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_charge_setting, this);
        chargeItem = (NotificationItemLayout) findViewById(R.id.activity_general_settings_charge);
        navBarLayout = (NavBarView) findViewById(R.id.layout_charge_setting_title);
        navBarLayout.setTitleColor(getResources().getColor(R.color.color_b));
        navBarLayout.setSubTitleColor(getResources().getColor(R.color.color_b2));
        navBarLayout.getTitleView().setTextColor(getResources().getColor(R.color.color_b));
        navBarLayout.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_2));
        navBarLayout.setTitle(R.string.charge_steward);
        // The back control hides this panel instead of closing a screen, which leaves the lock
        // screen beneath it visible.
        navBarLayout.setHomeText(getContext().getString(R.string.font_icon_back), R.color.color_grey_1, new OnClickListener() {
            @Override
            public void onClick(View v) {

                setVisibility(View.GONE);
            }
        });

        chargeItem.setLabel(getContext().getString(R.string.charge_steward));
        chargeItem.setContent(getContext().getString(R.string.charge_steward_info));
        chargeItem.setToggleResId(R.mipmap.toggle_on, R.mipmap.toggle_off);
        chargeItem.setOnToggleCheckedListener(new ToggleView.OnToggleCheckedListener() {
            @Override
            public void onChecked(View toggle, boolean isChecked) {
                AppContext.getInstance().commonSetting.setChargeSetting(isChecked);
            }
        });
        // Runs after the listener is attached and reads the same setting the listener writes, so
        // the toggle opens showing the stored value.
        chargeItem.setChecked(AppContext.getInstance().commonSetting.getChargeSetting(), false);
    }

}
