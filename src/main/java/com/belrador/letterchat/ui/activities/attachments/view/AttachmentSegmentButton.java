/*
 * A segment tab made of a label and an underline whose colours follow a checked flag. Each theme
 * method loads five colours from resources, paints the label background and then re-applies the
 * current checked state so the new colours show at once. setChecked itself only swaps the text and
 * underline colours. The constructor reads the label and the initial checked state from attributes
 * and applies the default theme.
 */
package com.belrador.letterchat.ui.activities.attachments.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;

public class AttachmentSegmentButton extends FrameLayout {
    private View view;
    private TextView txt, txtLine;
    private int fontColorCheck, fontColorNormal, lineColorCheck, lineColorNormal, bgColor;
    private boolean checked = false;

    public AttachmentSegmentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        view = LayoutInflater.from(context).inflate(R.layout.view_attachment_segment, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AttachmentSegmentButton);
        // Attribute 0 is the label and attribute 1 is the initial checked state, which defaults to
        // unchecked.
        String content = (String) typedArray.getText(0);
        checked = typedArray.getBoolean(1, false);
        typedArray.recycle();
        txt = (TextView)view.findViewById(R.id.view_attachment_segment_txt);
        txtLine = (TextView)view.findViewById(R.id.view_attachment_segment_txtLine);
        if (!TextUtils.isEmpty(content)) {
            txt.setText(content);
        }
        // This must run after txt and txtLine are found, because the theme writes to both.
        setDefaultTheme();
    }

    public AttachmentSegmentButton(Context context) {
        this(context, null);
    }

    public AttachmentSegmentButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Uses whichever colours the last theme loaded; the constructor always loads the default theme
     * first, so they are set before any call.
     */
    public void setChecked(boolean isChecked) {
        checked = isChecked;
        if (checked) {
            txt.setTextColor(fontColorCheck);
            txtLine.setBackgroundColor(lineColorCheck);
        } else {
            txt.setTextColor(fontColorNormal);
            txtLine.setBackgroundColor(lineColorNormal);
        }
    }

    /**
     * A lighter colour set; bgColor does not depend on checked and is applied only here and in
     * setDefaultTheme.
     */
    public void setWhiteTheme() {
        fontColorCheck = getResources().getColor(R.color.color_a);
        fontColorNormal = getResources().getColor(R.color.color_g1);
        lineColorCheck = getResources().getColor(R.color.color_a);
        lineColorNormal = getResources().getColor(R.color.color_w);
        bgColor = getResources().getColor(R.color.color_w6);
        txt.setBackgroundColor(bgColor);
        setChecked(checked);
    }

    public void setDefaultTheme() {
        fontColorCheck = getResources().getColor(R.color.color_w4);
        fontColorNormal = getResources().getColor(R.color.color_w2);
        lineColorCheck = getResources().getColor(R.color.color_w4);
        lineColorNormal = getResources().getColor(R.color.color_a7);
        bgColor = getResources().getColor(R.color.color_a6_title);
        txt.setBackgroundColor(bgColor);
        setChecked(checked);
    }

}
