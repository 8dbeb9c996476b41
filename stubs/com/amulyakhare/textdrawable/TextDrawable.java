// Stand-in for the TextDrawable library's TextDrawable (not served on Maven Central).
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A coloured shape with text centred on it, e.g. a round avatar with a contact's initial.
 */
public class TextDrawable extends Drawable {
    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;
    private final boolean mRound;
    private final int mWidth;
    private final int mHeight;
    private final int mFontSize;

    private TextDrawable(Builder builder, String text, int color, boolean round) {
        mText = text;
        mRound = round;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
        mFontSize = builder.mFontSize;
        mShapePaint.setColor(color);
        mShapePaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(builder.mTextColor);
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        RectF shape = new RectF(r);
        if (mRound) {
            canvas.drawOval(shape, mShapePaint);
        } else {
            canvas.drawRect(shape, mShapePaint);
        }
        if (mText == null || mText.isEmpty()) {
            return;
        }
        // Without a set font size the text takes half the shorter side.
        float size = mFontSize > 0 ? mFontSize : Math.min(r.width(), r.height()) / 2f;
        mTextPaint.setTextSize(size);
        float baseline = r.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText, r.exactCenterX(), baseline, mTextPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mShapePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mShapePaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Size and font settings go between beginConfig and endConfig; a build method makes the
     * drawable. -1 leaves a size to the bounds the drawable is given.
     */
    public static class Builder {
        private int mWidth = -1;
        private int mHeight = -1;
        private int mFontSize = -1;
        /**
         * Always white here, because this builder has no setter for it; the library's config
         * builder can change the text colour with textColor.
         */
        private int mTextColor = Color.WHITE;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder width(int width) {
            mWidth = width;
            return this;
        }

        public Builder height(int height) {
            mHeight = height;
            return this;
        }

        public Builder fontSize(int size) {
            mFontSize = size;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * This is the only shape this stub builds. The library's builder can also build rectangles
         * (buildRect) and rounded rectangles (buildRoundRect).
         */
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, text, color, true);
        }
    }
}
