/*
 * Text-effect contract: init binds the HTextView and its attributes, onDraw paints to a Canvas,
 * and animateText takes new text.
 */
package com.hanks.htextview.base;

import android.graphics.Canvas;
import android.util.AttributeSet;

public interface IHText {

    void init(HTextView hTextView, AttributeSet attrs, int defStyle);

    void onDraw(Canvas canvas);

    void animateText(CharSequence text);
}
