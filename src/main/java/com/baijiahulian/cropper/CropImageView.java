package com.baijiahulian.cropper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a picture with a crop window over it (crop_image_view: an ImageView under a
 * CropOverlayView) and cuts the picture to that window.
 */
public class CropImageView extends FrameLayout {

	private ImageView mImageView;
	private CropOverlayView mCropOverlayView;
	private Bitmap mBitmap;
	private boolean mNeedCrop = true;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.crop_image_view, this, true);
		mImageView = (ImageView) findViewById(R.id.ImageView_image);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mCropOverlayView = (CropOverlayView) findViewById(R.id.CropOverlayView);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
		try {
			mCropOverlayView.setGuidelines(ta.getInteger(R.styleable.CropImageView_guidelines, CropOverlayView.GUIDELINES_ON_TOUCH));
			mCropOverlayView.setFixedAspectRatio(ta.getBoolean(R.styleable.CropImageView_fixAspectRatio, false));
			mCropOverlayView.setAspectRatio(ta.getInteger(R.styleable.CropImageView_aspectRatioX, 1),
					ta.getInteger(R.styleable.CropImageView_aspectRatioY, 1));
			int imageResource = ta.getResourceId(R.styleable.CropImageView_imageResource, 0);
			if (imageResource != 0) {
				setImageBitmap(BitmapFactory.decodeResource(getResources(), imageResource));
			}
		} finally {
			ta.recycle();
		}
	}

	/**
	 * A null bitmap clears the picture and the crop window.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mImageView.setImageBitmap(bitmap);
		if (bitmap == null) {
			mCropOverlayView.setBitmapRect(new Rect());
		}
		requestLayout();
	}

	/**
	 * Only used while the ratio is fixed; values of 0 or less are ignored.
	 */
	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		mCropOverlayView.setAspectRatio(aspectRatioX, aspectRatioY);
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		mCropOverlayView.setFixedAspectRatio(fixAspectRatio);
	}

	/**
	 * Without cropping the window is hidden and getCroppedImage returns the whole picture.
	 */
	public void setNeedCrop(boolean needCrop) {
		mNeedCrop = needCrop;
		mCropOverlayView.setVisibility(needCrop ? View.VISIBLE : View.GONE);
	}

	/**
	 * Turns the picture clockwise; the crop window starts over on the turned picture.
	 */
	public void rotateImage(int degrees) {
		if (mBitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		mCropOverlayView.setBitmapRect(new Rect());
		setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
	}

	/**
	 * The part of the picture under the crop window, at the picture's own resolution. It is
	 * always a new bitmap, so the caller may recycle it while this view still shows the picture.
	 */
	public Bitmap getCroppedImage() {
		if (mBitmap == null) {
			return null;
		}
		Rect bitmapRect = getBitmapRect();
		if (!mNeedCrop || bitmapRect.isEmpty()) {
			return mBitmap.copy(mBitmap.getConfig() != null ? mBitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
		}
		RectF crop = mCropOverlayView.getCropRect();
		float scale = (float) bitmapRect.width() / mBitmap.getWidth();
		int x = clamp(Math.round((crop.left - bitmapRect.left) / scale), 0, mBitmap.getWidth() - 1);
		int y = clamp(Math.round((crop.top - bitmapRect.top) / scale), 0, mBitmap.getHeight() - 1);
		int width = clamp(Math.round(crop.width() / scale), 1, mBitmap.getWidth() - x);
		int height = clamp(Math.round(crop.height() / scale), 1, mBitmap.getHeight() - y);
		Bitmap result = Bitmap.createBitmap(mBitmap, x, y, width, height);
		if (result == mBitmap) {
			// createBitmap hands back the source itself when the window covers all of it
			result = mBitmap.copy(mBitmap.getConfig() != null ? mBitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
		}
		return result;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mBitmap != null) {
			mCropOverlayView.setBitmapRect(getBitmapRect());
		}
	}

	/**
	 * Where the image view draws the picture, in the overlay's coordinates.
	 */
	private Rect getBitmapRect() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable == null) {
			return new Rect();
		}
		float[] values = new float[9];
		mImageView.getImageMatrix().getValues(values);
		int width = Math.round(drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
		int height = Math.round(drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
		int left = Math.round(values[Matrix.MTRANS_X]) + mImageView.getPaddingLeft() + mImageView.getLeft() - mCropOverlayView.getLeft();
		int top = Math.round(values[Matrix.MTRANS_Y]) + mImageView.getPaddingTop() + mImageView.getTop() - mCropOverlayView.getTop();
		return new Rect(left, top, left + width, top + height);
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
