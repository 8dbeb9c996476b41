/*
 * Sizes an ImageView so that one side follows the other through a height-to-width ratio read from
 * XML or set in code. When only the width is fixed by the parent, the height is derived from it.
 * When only the height is fixed, the width is derived instead. In any other case, measuring passes
 * to ImageView unchanged.
 */
package com.belrador.letterchat.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrador.letterchat.R;

public class FitImageView extends ImageView{
	/**
	 * Height divided by width; 0, the default when the attribute is absent, turns the resizing
	 * off.
	 */
	float ratio;

	public FitImageView(Context context) {
		super(context);
	}
	public FitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MyImageView);
		// Reads the attribute at index 0 of the MyImageView styleable, defaulting to 0.
		ratio = arr.getFloat(0, 0);
		arr.recycle();
	}
	public FitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MyImageView);
		ratio = arr.getFloat(0, 0);
		arr.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && ratio != 0) {
			// Adding 0.5 before the cast rounds to the nearest pixel: width 301 with ratio 0.5
			// gives 150.5 + 0.5 = 151.
			heightSize = (int) ( widthSize * ratio + 0.5f);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		}
		else if (widthMode != MeasureSpec.EXACTLY & heightMode == MeasureSpec.EXACTLY & ratio != 0) {
			// The ratio != 0 test keeps this division defined: height 200 with ratio 0.75 gives
			// 266.67 + 0.5, cast to 267.
			widthSize = (int) ( heightSize / ratio + 0.5f);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * The new ratio is used at the next measure pass; no relayout is requested here.
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
}
