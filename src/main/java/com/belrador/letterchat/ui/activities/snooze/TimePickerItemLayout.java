/*
 * A time-picker list row that inflates an optional icon, a description and a time text. Its
 * setters update those three children and adjust their colours and padding.
 */
package com.belrador.letterchat.ui.activities.snooze;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;

public class TimePickerItemLayout extends RelativeLayout {

    ImageView iconView;
    TextView textView;
    TextView timeView;

    public TimePickerItemLayout(Context context) {
        super(context);
        init();
    }

    public TimePickerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimePickerItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_layout_time_picker,this);
        iconView = (ImageView) findViewById(R.id.img_time);
        textView = (TextView) findViewById(R.id.tv_time_des);
        timeView = (TextView) findViewById(R.id.tv_time);
    }


    public void setContent(int iconId, String text, String time) {
        // An icon id of 0 means no icon, and GONE removes its space from the layout. Any other id
        // makes the icon visible again before setting the image, so a reused row recovers after
        // showing none.
        if (iconId == 0) {
            iconView.setVisibility(GONE);
        }else {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(iconId);
        }
        textView.setText(text);
        timeView.setText(time);
    }

    /**
     * Only the description is recoloured, and the time text keeps its current colour. The argument
     * is a resolved colour value, not a resource id.
     */
    public void setTextViewColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextViewColor(int color,int timeColor) {
        textView.setTextColor(color);
        timeView.setTextColor(timeColor);
    }

    public void setTime(String time) {
        timeView.setText(time);
    }

    /**
     * Padding is in pixels and applies to the description text only.
     */
    public void setTextPadding(int left, int top, int right, int bottom) {
        textView.setPadding(left, top, right, bottom);
    }

}
