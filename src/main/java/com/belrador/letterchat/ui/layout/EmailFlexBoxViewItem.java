package com.belrador.letterchat.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.lib.utils.DipPixUtil;

/**
 * One address chip of a recipient box. Background and text calls go to the inner label; the frame
 * only keeps the chips apart.
 */
public class EmailFlexBoxViewItem extends FrameLayout {

    private TextView labelView;

    public EmailFlexBoxViewItem(Context context) {
        super(context);
        init();
    }

    public EmailFlexBoxViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int dp2 = DipPixUtil.dip2px(getContext(), 2);
        int dp4 = DipPixUtil.dip2px(getContext(), 4);
        int dp8 = DipPixUtil.dip2px(getContext(), 8);
        setPadding(dp2, dp2, dp2, dp2);
        labelView = new TextView(getContext());
        labelView.setSingleLine(true);
        labelView.setPadding(dp8, dp4, dp8, dp4);
        addView(labelView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setItemText(String text) {
        labelView.setText(text);
    }

    public void setItemTextColor(int color) {
        labelView.setTextColor(color);
    }

    public void setItemBackground(int res) {
        labelView.setBackgroundResource(res);
    }
}
