/*
 * Shows a contact portrait. While no image is set, onDraw paints a filled circle with a centered
 * title letter; once a drawable, resource or bitmap is set through the overridden setters, the
 * drawPortrait flag turns off and only the image is drawn. setContact supplies the letter and a
 * circle color taken from HeaderPortraitResource, then starts loading an image into the view
 * through ImageCache or Glide. Styled attributes set the initial title, its color and size, and
 * the circle color.
 */
package com.belrador.letterchat.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.common.lib.imagecache.ImageCache;
import com.belrador.letterchat.R;
import com.belrador.letterchat.common.HeaderPortraitResource;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.model.PhoneContact;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class PortraitView extends ImageView {
    private static final int DEFAULT_VIEW_SIZE = 96;

    private static int DEFAULT_TITLE_COLOR = Color.WHITE;
    private static int DEFAULT_BACKGROUND_COLOR = Color.CYAN;
    /**
     * Used directly as a pixel text size when no size attribute is given.
     */
    private static float DEFAULT_TITLE_SIZE = 25;
    private static String DEFAULT_TITLE = "A";

    private int mTitleColor  = DEFAULT_TITLE_COLOR;
    private int mBackgroundColor  = DEFAULT_BACKGROUND_COLOR;

    private String mTitleText  = DEFAULT_TITLE;
    private float mTitleSize = DEFAULT_TITLE_SIZE;

    private int mViewSize;

    private TextPaint mTitleTextPaint;
    private Paint mBackgroundPaint;

    private RectF mInnerRectF;

    public PortraitView(Context context) {
        super(context);
        init(null, 0);
    }

    public PortraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PortraitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.PortraitView, defStyle, 0);

        // Attributes are read by their position in R.styleable.PortraitView: 0 is the title text,
        // 1 its size, 2 its color and 3 the circle color.
        if (a.hasValue(0)) {
            mTitleText = a.getString(0);
        }

        mTitleColor = a.getColor(2, DEFAULT_TITLE_COLOR);
        mBackgroundColor = a.getColor(3, DEFAULT_BACKGROUND_COLOR);
        mTitleSize = a.getDimension(1, DEFAULT_TITLE_SIZE);

        // The TypedArray must be recycled once its values have been read.
        a.recycle();

        // Set up a default TextPaint object
        mTitleTextPaint = new TextPaint();
        mTitleTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // mFont is already set here because field initializers run before the constructor body
        // calls init.
        mTitleTextPaint.setTypeface(mFont);
        mTitleTextPaint.setTextAlign(Paint.Align.CENTER);
        mTitleTextPaint.setLinearText(true);
        mTitleTextPaint.setColor(mTitleColor);
        mTitleTextPaint.setTextSize(mTitleSize);

        // Set up a default Paint object
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(mBackgroundColor);

        mInnerRectF = new RectF();
    }

    /**
     * Normal-style default typeface; setTextTypeface replaces it and reapplies it to the text
     * paint.
     */
    private Typeface mFont = Typeface.defaultFromStyle(Typeface.NORMAL);

    private void invalidateTextPaints() {
        mTitleTextPaint.setTypeface(mFont);
        mTitleTextPaint.setTextSize(mTitleSize);
    }

    private void invalidatePaints() {
        mBackgroundPaint.setColor(mBackgroundColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(drawPortrait) {
            // The shape fills the area inside the padding, so it is a circle only when that area
            // is square.
            mInnerRectF.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

            float centerX = mInnerRectF.centerX();
            float centerY = mInnerRectF.centerY();
            int xPos = (int) (centerX);
            // Baseline for vertically centered text: ascent is negative, so with ascent -20 and
            // descent 5 the offset is -7.5 and the baseline sits 7.5 px below the center, which
            // puts the middle of the glyphs on the center.
            int yPos = (int) (centerY - ((mTitleTextPaint.descent() + mTitleTextPaint.ascent()) / 2)) ;

            canvas.drawOval(mInnerRectF, mBackgroundPaint);
            canvas.drawText(TextUtils.isEmpty(mTitleText) ? "" : mTitleText, xPos, yPos, mTitleTextPaint);
        }
        // The image, if any, is drawn after the portrait and so on top of it.
        super.onDraw(canvas);
    }

    public String getTitleText() {
        return mTitleText;
    }

    public void setTitleText(String title) {
        this.mTitleText = title;
        invalidate();
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Changes only the circle fill; super is not called, so the view's own background stays as it
     * was.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
        invalidatePaints();
    }

    /**
     * The letter circle shows until an image arrives through one of the overridden image setters;
     * a null contact clears the image so the circle with the previous title shows.
     */
    public void setContact(CMContact contact) {
        if(contact != null) {
            setTitleText(contact.nameLetter);
            setBackgroundColor(getResources().getColor(HeaderPortraitResource.getInstance().getBackgroundRes(contact.portraitHex)));
            ImageCache.setPortraitCircleImageView(this, contact.picThumbnail, 0);
        } else {
            setImageDrawable(null);
        }
    }

    /**
     * Both branches load the uri cropped to a circle; a null contact first clears the image and
     * keeps the previous title and color.
     */
    public void setContact(PhoneContact contact, Uri uri) {
        if(contact != null) {
            setTitleText(contact.nameLetter);
            setBackgroundColor(getResources().getColor(HeaderPortraitResource.getInstance().getBackgroundRes(contact.getNameHex())));

            Glide.with(getContext())
                    .load(uri)
                    .bitmapTransform(new CropCircleTransformation(getContext()))
                    .into(this);
        } else {
            setImageDrawable(null);
            Glide.with(getContext())
                    .load(uri)
                    .bitmapTransform(new CropCircleTransformation(getContext()))
                    .into(this);
        }
    }

    public void setPath(String path) {
        ImageCache.setPortraitCircleImageView(this, path, 0);
    }

    /**
     * Every image setter toggles the portrait: a real image hides the circle and letter, and a
     * null or zero one brings them back.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if(drawable != null) {
            setDrawPortrait(false);
        } else {
            setDrawPortrait(true);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        if(resId != 0) {
            setDrawPortrait(false);
        } else {
            setDrawPortrait(true);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        if(bm != null) {
            setDrawPortrait(false);
        } else {
            setDrawPortrait(true);
        }
    }

    /**
     * Field initializers run after the ImageView constructor returns, so this recomputes the flag
     * from any drawable that constructor set.
     */
    boolean drawPortrait = getDrawable() == null;

    /**
     * Before changing the flag, reapplies the stored circle color to the paint when the portrait
     * is currently being drawn, then requests a redraw.
     */
    public void setDrawPortrait(boolean flag) {
        if(drawPortrait) {
            invalidatePaints();
        }
        drawPortrait = flag;
        invalidate();
    }

    public float getTitleSize() {
        return mTitleSize;
    }

    /**
     * Updates the paint's text size; the new size shows at the next redraw.
     */
    public void setTitleSize(float titleSize) {
        this.mTitleSize = titleSize;
        invalidateTextPaints();
    }

    public void setTextTypeface(Typeface font) {
        this.mFont = font;
        invalidateTextPaints();
    }
}
