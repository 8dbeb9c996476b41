package com.baijiahulian.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop window drawn over the picture: it dims everything outside the window, draws its
 * border, corners and guidelines, and lets the user move it or drag its edges and corners. The
 * window never leaves the picture's rectangle on screen.
 */
public class CropOverlayView extends View {

	public static final int GUIDELINES_OFF = 0;
	public static final int GUIDELINES_ON_TOUCH = 1;
	public static final int GUIDELINES_ON = 2;

	private static final int DRAG_NONE = 0;
	private static final int DRAG_MOVE = 1;
	private static final int DRAG_RESIZE = 2;

	private Paint mBorderPaint;
	private Paint mGuidelinePaint;
	private Paint mCornerPaint;
	private Paint mBackgroundPaint;

	/**
	 * Where the picture is drawn, in this view's coordinates.
	 */
	private Rect mBitmapRect = new Rect();
	private RectF mCropRect = new RectF();

	private int mGuidelines = GUIDELINES_ON_TOUCH;
	private boolean mFixAspectRatio = false;
	private int mAspectRatioX = 1;
	private int mAspectRatioY = 1;

	private float mMinSize;
	private float mTouchRadius;
	private float mCornerLength;

	private int mDragMode = DRAG_NONE;
	/**
	 * For a resize, -1, 0 or 1 tell whether the left, no or right edge (top, none, bottom) moves.
	 */
	private int mDragX;
	private int mDragY;
	private float mDownX;
	private float mDownY;
	private RectF mDownRect = new RectF();

	public CropOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(dp(1.5f));
		mBorderPaint.setColor(0xAAFFFFFF);

		mGuidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mGuidelinePaint.setStyle(Paint.Style.STROKE);
		mGuidelinePaint.setStrokeWidth(1);
		mGuidelinePaint.setColor(0xAAFFFFFF);

		mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCornerPaint.setStyle(Paint.Style.STROKE);
		mCornerPaint.setStrokeWidth(dp(3));
		mCornerPaint.setColor(Color.WHITE);

		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(0xB0000000);

		mMinSize = dp(40);
		mTouchRadius = dp(24);
		mCornerLength = dp(20);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * A new rectangle puts the window back at its starting place; the same rectangle again (a
	 * plain relayout) keeps the window where the user left it.
	 */
	public void setBitmapRect(Rect bitmapRect) {
		if (!mBitmapRect.equals(bitmapRect)) {
			mBitmapRect.set(bitmapRect);
			resetCropRect();
		}
	}

	public void setGuidelines(int guidelines) {
		mGuidelines = guidelines;
		invalidate();
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		mFixAspectRatio = fixAspectRatio;
		resetCropRect();
	}

	/**
	 * Values of 0 or less are ignored.
	 */
	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		if (aspectRatioX > 0 && aspectRatioY > 0) {
			mAspectRatioX = aspectRatioX;
			mAspectRatioY = aspectRatioY;
			if (mFixAspectRatio) {
				resetCropRect();
			}
		}
	}

	/**
	 * The crop window in this view's coordinates.
	 */
	public RectF getCropRect() {
		return new RectF(mCropRect);
	}

	/**
	 * Starts with the largest window that fits the picture (at the fixed ratio if one is set),
	 * shrunk to 80% around the picture's centre.
	 */
	private void resetCropRect() {
		if (mBitmapRect.isEmpty()) {
			mCropRect.setEmpty();
			invalidate();
			return;
		}
		float width = mBitmapRect.width();
		float height = mBitmapRect.height();
		if (mFixAspectRatio) {
			float ratio = (float) mAspectRatioX / mAspectRatioY;
			if (width / height > ratio) {
				width = height * ratio;
			} else {
				height = width / ratio;
			}
		}
		width *= 0.8f;
		height *= 0.8f;
		float cx = mBitmapRect.exactCenterX();
		float cy = mBitmapRect.exactCenterY();
		mCropRect.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCropRect.isEmpty()) {
			return;
		}
		RectF r = mCropRect;
		// dim the picture around the window
		canvas.drawRect(mBitmapRect.left, mBitmapRect.top, mBitmapRect.right, r.top, mBackgroundPaint);
		canvas.drawRect(mBitmapRect.left, r.bottom, mBitmapRect.right, mBitmapRect.bottom, mBackgroundPaint);
		canvas.drawRect(mBitmapRect.left, r.top, r.left, r.bottom, mBackgroundPaint);
		canvas.drawRect(r.right, r.top, mBitmapRect.right, r.bottom, mBackgroundPaint);

		if (mGuidelines == GUIDELINES_ON || (mGuidelines == GUIDELINES_ON_TOUCH && mDragMode != DRAG_NONE)) {
			float thirdWidth = r.width() / 3;
			float thirdHeight = r.height() / 3;
			canvas.drawLine(r.left + thirdWidth, r.top, r.left + thirdWidth, r.bottom, mGuidelinePaint);
			canvas.drawLine(r.right - thirdWidth, r.top, r.right - thirdWidth, r.bottom, mGuidelinePaint);
			canvas.drawLine(r.left, r.top + thirdHeight, r.right, r.top + thirdHeight, mGuidelinePaint);
			canvas.drawLine(r.left, r.bottom - thirdHeight, r.right, r.bottom - thirdHeight, mGuidelinePaint);
		}

		canvas.drawRect(r, mBorderPaint);

		float c = mCornerLength;
		canvas.drawLine(r.left, r.top, r.left + c, r.top, mCornerPaint);
		canvas.drawLine(r.left, r.top, r.left, r.top + c, mCornerPaint);
		canvas.drawLine(r.right, r.top, r.right - c, r.top, mCornerPaint);
		canvas.drawLine(r.right, r.top, r.right, r.top + c, mCornerPaint);
		canvas.drawLine(r.left, r.bottom, r.left + c, r.bottom, mCornerPaint);
		canvas.drawLine(r.left, r.bottom, r.left, r.bottom - c, mCornerPaint);
		canvas.drawLine(r.right, r.bottom, r.right - c, r.bottom, mCornerPaint);
		canvas.drawLine(r.right, r.bottom, r.right, r.bottom - c, mCornerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mCropRect.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return onDown(event.getX(), event.getY());
			case MotionEvent.ACTION_MOVE:
				if (mDragMode != DRAG_NONE) {
					onMove(event.getX() - mDownX, event.getY() - mDownY);
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragMode != DRAG_NONE) {
					mDragMode = DRAG_NONE;
					invalidate();
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	/**
	 * Near an edge or a corner the window is resized; anywhere inside it, it is moved. A touch
	 * elsewhere is not taken.
	 */
	private boolean onDown(float x, float y) {
		RectF r = mCropRect;
		boolean inVertical = y > r.top - mTouchRadius && y < r.bottom + mTouchRadius;
		boolean inHorizontal = x > r.left - mTouchRadius && x < r.right + mTouchRadius;
		mDragX = 0;
		mDragY = 0;
		if (inVertical) {
			if (Math.abs(x - r.left) < mTouchRadius) {
				mDragX = -1;
			} else if (Math.abs(x - r.right) < mTouchRadius) {
				mDragX = 1;
			}
		}
		if (inHorizontal) {
			if (Math.abs(y - r.top) < mTouchRadius) {
				mDragY = -1;
			} else if (Math.abs(y - r.bottom) < mTouchRadius) {
				mDragY = 1;
			}
		}
		if (mDragX != 0 || mDragY != 0) {
			mDragMode = DRAG_RESIZE;
		} else if (r.contains(x, y)) {
			mDragMode = DRAG_MOVE;
		} else {
			return false;
		}
		mDownX = x;
		mDownY = y;
		mDownRect.set(r);
		invalidate();
		return true;
	}

	/**
	 * dx and dy are measured from the touch-down point, so the window follows the finger without
	 * drift.
	 */
	private void onMove(float dx, float dy) {
		RectF s = mDownRect;
		Rect b = mBitmapRect;
		if (mDragMode == DRAG_MOVE) {
			float left = clamp(s.left + dx, b.left, b.right - s.width());
			float top = clamp(s.top + dy, b.top, b.bottom - s.height());
			mCropRect.set(left, top, left + s.width(), top + s.height());
		} else if (!mFixAspectRatio) {
			float left = s.left;
			float right = s.right;
			float top = s.top;
			float bottom = s.bottom;
			if (mDragX == -1) {
				left = clamp(s.left + dx, b.left, s.right - mMinSize);
			} else if (mDragX == 1) {
				right = clamp(s.right + dx, s.left + mMinSize, b.right);
			}
			if (mDragY == -1) {
				top = clamp(s.top + dy, b.top, s.bottom - mMinSize);
			} else if (mDragY == 1) {
				bottom = clamp(s.bottom + dy, s.top + mMinSize, b.bottom);
			}
			mCropRect.set(left, top, right, bottom);
		} else {
			resizeFixed(dx, dy);
		}
		invalidate();
	}

	/**
	 * With a fixed ratio the moving side sets the size and the other side follows. A dragged
	 * edge keeps the window centred on the other axis; a dragged corner keeps the opposite
	 * corner in place. A size that would break the ratio or the minimum is not applied.
	 */
	private void resizeFixed(float dx, float dy) {
		RectF s = mDownRect;
		Rect b = mBitmapRect;
		float ratio = (float) mAspectRatioX / mAspectRatioY;
		float cx = s.centerX();
		float cy = s.centerY();
		float width;
		float height;
		if (mDragX != 0) {
			if (mDragX == -1) {
				width = s.right - clamp(s.left + dx, b.left, s.right);
			} else {
				width = clamp(s.right + dx, s.left, b.right) - s.left;
			}
			float maxHeight;
			if (mDragY == -1) {
				maxHeight = s.bottom - b.top;
			} else if (mDragY == 1) {
				maxHeight = b.bottom - s.top;
			} else {
				maxHeight = 2 * Math.min(cy - b.top, b.bottom - cy);
			}
			height = width / ratio;
			if (height > maxHeight) {
				height = maxHeight;
				width = height * ratio;
			}
		} else {
			if (mDragY == -1) {
				height = s.bottom - clamp(s.top + dy, b.top, s.bottom);
			} else {
				height = clamp(s.bottom + dy, s.top, b.bottom) - s.top;
			}
			float maxWidth = 2 * Math.min(cx - b.left, b.right - cx);
			width = height * ratio;
			if (width > maxWidth) {
				width = maxWidth;
				height = width / ratio;
			}
		}
		if (width < mMinSize || height < mMinSize) {
			return;
		}
		float left;
		float top;
		if (mDragX == -1) {
			left = s.right - width;
		} else if (mDragX == 1) {
			left = s.left;
		} else {
			left = cx - width / 2;
		}
		if (mDragY == -1) {
			top = s.bottom - height;
		} else if (mDragY == 1) {
			top = s.top;
		} else {
			top = cy - height / 2;
		}
		mCropRect.set(left, top, left + width, top + height);
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
