/*
 * Wraps a single text label, inflated from its own layout, that callers fill through setText.
 * Every constructor runs init, so the label is found before any setText call.
 */
package com.belrador.letterchat.ui.activities.contact.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;

public class LetterLayout extends FrameLayout {

    private TextView letterView;

    public LetterLayout(Context context) {
        super(context);
        init();
    }

    public LetterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LetterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates into this FrameLayout and keeps the label so later setText calls skip the view
     * lookup.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_letter, this);
        letterView = (TextView) findViewById(R.id.layout_letter_label);
    }

    public void setText(String content){
        letterView.setText(content);
    }
}
