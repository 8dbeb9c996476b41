/*
 * Settings row with a label, an optional secondary text and a ToggleView, laid out in a
 * LinearLayout whose children are centred vertically. Every setter forwards straight to one child
 * view. Toggle images, checked state and the listener are handled by ToggleView, and this class
 * keeps no state beyond its view references.
 */
package com.belrador.letterchat.ui.activities.me.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.layout.ToggleView;

public class NotificationItemLayout extends LinearLayout {

    TextView labelView;
    TextView contentView;
    ToggleView toggleView;

    public NotificationItemLayout(Context context) {
        super(context);
        init();
    }

    public NotificationItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_notification_item, this);
        labelView = (TextView) findViewById(R.id.layout_notification_item_label);
        contentView = (TextView) findViewById(R.id.layout_notification_item_content);
        toggleView = (ToggleView) findViewById(R.id.layout_notification_item_toggle);
        toggleView.setAnchorView(this);
        // The centring covers the inflated children, because they are added directly into this
        // LinearLayout.
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setLabel(String str){
        labelView.setText(str);
    }

    /**
     * Null or empty text hides the secondary line with GONE, which frees its space in the row; any
     * other text shows it.
     */
    public void setContent(String str){
        contentView.setText(str);
        if(TextUtils.isEmpty(str)){
            contentView.setVisibility(GONE);
        }else{
            contentView.setVisibility(VISIBLE);
        }
    }

    /**
     * Passes the image resources for the checked and unchecked states to ToggleView.
     */
    public void setToggleResId(int checked, int unchecked){
        toggleView.setResource(checked, unchecked);
    }

    public void setChecked(boolean checked){
        toggleView.setChecked(checked);
    }

    public void setChecked(boolean checked, boolean callback){
        toggleView.setChecked(checked, callback);
    }

    public void setOnToggleCheckedListener(ToggleView.OnToggleCheckedListener listener){
        toggleView.setOnToggleCheckedListener(listener);
    }
}
