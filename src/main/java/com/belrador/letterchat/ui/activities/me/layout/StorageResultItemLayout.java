/*
 * Row in a storage scan result list. It shows a label, an optional detail text that can take
 * clicks, and a ToggleView whose checked state callers read back with isChecked. setLabelColor is
 * independent of the toggle, so a caller that wants the label colour to match the toggle calls
 * both. Every setter forwards straight to one of the three cached child views.
 */
package com.belrador.letterchat.ui.activities.me.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.layout.ToggleView;

public class StorageResultItemLayout extends FrameLayout {

    TextView labelView;
    TextView contentView;
    ToggleView toggleView;

    public StorageResultItemLayout(Context context) {
        super(context);
        init();
    }

    public StorageResultItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StorageResultItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_item_scan_result, this);
        labelView = (TextView) findViewById(R.id.layout_item_scan_result_label);
        contentView = (TextView) findViewById(R.id.layout_item_scan_result_content);
        toggleView = (ToggleView) findViewById(R.id.layout_item_scan_result_toggle);
        toggleView.setAnchorView(this);
    }

    public void setLabel(String str){
        labelView.setText(str);
    }

    /**
     * true gives the blue label colour and false gives color_b; both are looked up from resources
     * on every call.
     */
    public void setLabelColor(boolean ischeck){
        if (ischeck){
            labelView.setTextColor(getResources().getColor(R.color.blue));
        }else {
            labelView.setTextColor(getResources().getColor(R.color.color_b));
        }
    }

    /**
     * Null or empty text hides the detail view with GONE, which also stops it from receiving the
     * click set by setOnDateClickListener.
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
     * Hiding uses GONE, so the toggle takes no space and the user cannot change it. Its state
     * stays readable through isChecked.
     */
    public void showToggle(boolean isShow){
        if (isShow){
            toggleView.setVisibility(VISIBLE);
        }else{
            toggleView.setVisibility(GONE);
        }
    }

    public void setToggleResId(int checked, int unchecked){
        toggleView.setResource(checked, unchecked);
    }

    public boolean isChecked(){
        return toggleView.isChecked();
    }

    public void setChecked(boolean checked){
        toggleView.setChecked(checked);
    }

    public void setChecked(boolean checked, boolean callback){
        toggleView.setChecked(checked, callback);
    }

    /**
     * Only the detail text view receives these clicks, not the whole row.
     */
    public void setOnDateClickListener(View.OnClickListener onClickListener){
        contentView.setOnClickListener(onClickListener);
    }

    public void setOnToggleCheckedListener(ToggleView.OnToggleCheckedListener listener){
        toggleView.setOnToggleCheckedListener(listener);
    }
}
