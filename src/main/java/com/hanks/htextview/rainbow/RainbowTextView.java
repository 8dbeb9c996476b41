package com.hanks.htextview.rainbow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text is painted with a colour gradient that keeps sliding sideways.
 * colorSpace is the gradient's width and colorSpeed how far it moves per frame.
 */
public class RainbowTextView extends TextView {

    private static final long FRAME_DELAY = 30;

    private int[] mColors = new int[]{0xFFFF2B22, 0xFFFF7F22, 0xFFEDFF22, 0xFF22FF22, 0xFF22F4FF, 0xFF2239FF, 0xFF5400F7};
    private float mColorSpace;
    private float mColorSpeed;
    private float mTranslate;
    private Matrix mMatrix = new Matrix();
    private LinearGradient mLinearGradient;

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RainbowTextView);
        mColorSpace = ta.getDimension(R.styleable.RainbowTextView_colorSpace, dp(150));
        mColorSpeed = ta.getDimension(R.styleable.RainbowTextView_colorSpeed, dp(5));
        ta.recycle();
        createShader();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The gradient's colours from left to right; at least two are needed.
     */
    public void setColors(int... colors) {
        mColors = colors;
        createShader();
        invalidate();
    }

    private void createShader() {
        // MIRROR repeats the colours back and forth, so the moving gradient has no seam.
        mLinearGradient = new LinearGradient(0, 0, mColorSpace, 0, mColors, null, Shader.TileMode.MIRROR);
        getPaint().setShader(mLinearGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One mirrored period is twice the gradient's width, so the offset wraps there.
        mTranslate = (mTranslate + mColorSpeed) % (mColorSpace * 2);
        mMatrix.setTranslate(mTranslate, 0);
        mLinearGradient.setLocalMatrix(mMatrix);
        super.onDraw(canvas);
        postInvalidateDelayed(FRAME_DELAY);
    }
}
