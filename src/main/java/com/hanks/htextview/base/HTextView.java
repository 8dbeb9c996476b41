package com.hanks.htextview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Base of the animated text views; an IHText effect is set up with the view and the attributes it
 * was created with.
 */
public abstract class HTextView extends TextView {

    public HTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
