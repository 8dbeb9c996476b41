package com.belrador.letterchat.ui.activities.thread;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.utils.DipPixUtil;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.me.SettingGuide;

/**
 * The VIP row at the top of the thread list for users who are not VIP. Tapping it opens the VIP
 * purchase screen.
 */
public class ThreadVipItemView extends LinearLayout {

    private TextView textView;

    public ThreadVipItemView(Context context) {
        super(context);
        init();
    }

    public ThreadVipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The list puts its own click listener on the row, so the tap is taken by this inner
        // content instead.
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int dp12 = DipPixUtil.dip2px(getContext(), 12);
        content.setPadding(dp12, dp12, dp12, dp12);
        content.setBackgroundColor(getResources().getColor(R.color.color_g3));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        textView = new TextView(getContext());
        textView.setText(R.string.upgrade_ad_free);
        textView.setTextColor(getResources().getColor(R.color.color_a));
        content.addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingGuide.gotoVip(getContext());
            }
        });
    }
}
