/*
 * Each touch goes through onTouch to a scale detector and a gesture detector; every gesture edits
 * mSuppMatrix, then checkAndDisplayMatrix pulls the picture back into bounds and hands
 * base-then-user to the view. The double-tap zoom, the spring back after a pinch and the fling run
 * as animations on the view's animationStart loop; zoomTo applies its steps directly, and a fling
 * calls back into onMove. getScale reads only the user matrix, so 1.0 always means the fitted
 * size, whatever the picture's pixel size. The base matrix is computed only in update, which must
 * run again after any change of drawable or view size.
 */
package com.belrador.letterchat.ui.activities.photobrowser;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.belrador.letterchat.ui.activities.photobrowser.gestureimageview.Animation;
import com.belrador.letterchat.ui.activities.photobrowser.gestureimageview.FlingAnimation;
import com.belrador.letterchat.ui.activities.photobrowser.gestureimageview.FlingAnimationListener;
import com.belrador.letterchat.ui.activities.photobrowser.gestureimageview.GestureImageView;

/**
 * Zoom and pan for a GestureImageView. The picture is first fitted into the view (base matrix);
 * pinch, double tap, drag and fling change the user matrix on top of it, kept between the fitted
 * size and MAX_SCALE and never leaving a gap at an edge it can fill. While the picture is zoomed the
 * parent (a pager) is kept from taking the drag until the picture's edge is reached.
 */
public class PhotoViewAttacher implements IPhotoView, View.OnTouchListener, FlingAnimationListener {

    /**
     * The scales are factors of the fitted size, not of the picture's pixels, because getScale
     * reads only mSuppMatrix.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;
    /**
     * Length, in the same units as the animation intervals, of a double-tap zoom and of the spring
     * back after a pinch.
     */
    private static final long ZOOM_DURATION = 200;

    /**
     * A single tap on the view; x and y are in view coordinates.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final GestureImageView mImageView;
    /**
     * Fits the drawable into the view; it is rebuilt only by update.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * The user's zoom and pan on top of the fit, in view coordinates; the only matrix gestures
     * touch.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Reused on each call to hold base followed by user, so drawing allocates no matrix.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * Scratch array for getScale, overwritten on each call.
     */
    private final float[] mMatrixValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    /**
     * With this default, a double tap walks fitted, 2x, 3x and back to fitted.
     */
    private DoubleTapScaleCount mDoubleScaleCount = DoubleTapScaleCount.SCALE_TWO_COUNT;
    private OnViewTapListener mViewTapListener;

    public PhotoViewAttacher(GestureImageView imageView) {
        mImageView = imageView;
        mImageView.setOnTouchListener(this);

        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        // postScale multiplies into the matrix, so a single NaN or infinite factor
                        // would spoil every later frame.
                        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                            return false;
                        }
                        float scale = getScale();
                        // Below the fitted size only a little, so a pinch-in can be felt; it springs
                        // back when the pinch ends.
                        if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE * 0.75f || factor > 1f)) {
                            // Scaling about the focus keeps the point between the fingers still on
                            // screen.
                            mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                            checkAndDisplayMatrix();
                        }
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        // A pinch that ended below the fitted size animates back to 1.0 about the
                        // view's centre.
                        if (getScale() < MIN_SCALE) {
                            zoomTo(MIN_SCALE, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f);
                        }
                    }
                });

        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling or zoom where it is.
                mImageView.animationStop();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap comes only after the double-tap timeout, so a double tap
                // never also reports a tap.
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target;
                // The target follows from the current scale: 1.0 goes to 2.0; 2.0 goes to 3.0 with
                // SCALE_TWO_COUNT, otherwise to 1.0; 3.0 goes to 1.0. After a pinch to 2.5, the
                // next double tap goes to 3.0 or to 1.0, depending on the count.
                if (scale < MID_SCALE) {
                    target = MID_SCALE;
                } else if (mDoubleScaleCount == DoubleTapScaleCount.SCALE_TWO_COUNT && scale < MAX_SCALE) {
                    target = MAX_SCALE;
                } else {
                    target = MIN_SCALE;
                }
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // During a pinch, a pan as well would fight the focus-point scaling.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // The distance is the last position minus the current one, so its negation moves
                // the picture with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // One finger at the fitted size, or at the edge the drag goes towards, hands the
                // drag to the parent.
                if (e2.getPointerCount() == 1 && Math.abs(distanceX) > Math.abs(distanceY)) {
                    RectF rect = getDisplayRect();
                    boolean atLeftEdge = rect == null || rect.left >= 0;
                    boolean atRightEdge = rect == null || rect.right <= getImageViewWidth();
                    if (getScale() <= MIN_SCALE || (distanceX < 0 && atLeftEdge) || (distanceX > 0 && atRightEdge)) {
                        allowParentIntercept(true);
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // At the fitted size checkMatrixBounds centres the picture on both axes, so a
                // fling would have nothing to move.
                if (getScale() > MIN_SCALE) {
                    FlingAnimation fling = new FlingAnimation();
                    fling.setVelocityX(velocityX);
                    fling.setVelocityY(velocityY);
                    fling.setListener(PhotoViewAttacher.this);
                    mImageView.animationStart(fling);
                }
                return true;
            }
        });
    }

    @Override
    public void setDoubleScaleCount(DoubleTapScaleCount count) {
        mDoubleScaleCount = count;
    }

    @Override
    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each new gesture starts with the parent blocked; onScroll may later release it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            allowParentIntercept(false);
        }
        // The scale detector runs first, so isInProgress is already current when onScroll sees the
        // same event.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Claiming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    @Override
    public void onMove(float x, float y) {
        // Each fling step is clamped by checkAndDisplayMatrix, so the picture stops at its edges
        // rather than flying off.
        mSuppMatrix.postTranslate(x, y);
        checkAndDisplayMatrix();
    }

    @Override
    public void onComplete() {
    }

    /**
     * Fits the current drawable into the view again and drops any zoom.
     */
    public void update() {
        // A running zoom would otherwise keep scaling the newly fitted picture.
        mImageView.animationStop();
        mBaseMatrix.reset();
        Drawable drawable = mImageView.getDrawable();
        float viewWidth = getImageViewWidth();
        float viewHeight = getImageViewHeight();
        // With a view of zero size, or a drawable that has no intrinsic size (such as a colour
        // drawable, which reports -1), the base stays identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER scales uniformly so the whole picture fits, then centres it: 1000x500 in a
            // 500x500 view becomes 500x250 with its top at 125.
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // Any zoom and pan is dropped together with the old fit.
        mSuppMatrix.reset();
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * Each frame works out the scale the curve wants and applies only the ratio to the current
     * scale, so errors do not add up. From 1 to 2 at the midpoint the curve gives 1.5; if the
     * scale is then 1.2, the step is 1.25.
     */
    private void zoomTo(final float targetScale, final float focusX, final float focusY) {
        final float startScale = getScale();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        mImageView.animationStart(new Animation() {
            // The intervals are summed and compared with ZOOM_DURATION; t is capped at 1, so the
            // last frame lands exactly on targetScale.
            long elapsed;

            @Override
            public boolean update(GestureImageView view, long interval) {
                elapsed += interval;
                float t = Math.min(1f, (float) elapsed / ZOOM_DURATION);
                float scale = startScale + (targetScale - startScale) * interpolator.getInterpolation(t);
                float delta = scale / getScale();
                mSuppMatrix.postScale(delta, delta, focusX, focusY);
                checkAndDisplayMatrix();
                // True while the zoom is unfinished.
                return t < 1f;
            }
        });
    }

    private void allowParentIntercept(boolean allow) {
        ViewParent parent = mImageView.getParent();
        if (parent != null) {
            // Android's call is phrased as disallow, so the flag is inverted.
            parent.requestDisallowInterceptTouchEvent(!allow);
        }
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        float scaleX = mMatrixValues[Matrix.MSCALE_X];
        float skewY = mMatrixValues[Matrix.MSKEW_Y];
        // sqrt(scaleX² + skewY²) is the scale even under rotation; without rotation it equals
        // MSCALE_X, for example 2 for 2x.
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // postConcat applies the user matrix after the fit, so touch focus points, which are in
        // view coordinates, scale the picture about the right spot.
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * Where the picture is drawn, in view coordinates; null without a drawable.
     */
    private RectF getDisplayRect() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // The returned rect is the shared field and changes on the next call, so callers read it
        // at once.
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void checkAndDisplayMatrix() {
        // Clamping comes before display, so no frame is shown out of bounds.
        checkMatrixBounds();
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * A picture smaller than the view is centred; a larger one may not leave a gap at any edge.
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float viewWidth = getImageViewWidth();
        float viewHeight = getImageViewHeight();
        float deltaX = 0;
        float deltaY = 0;

        // With a view height of 800, a picture 400 high at top 100 gets deltaY = 200 - 100 = 100,
        // which centres it. A taller picture at top 50 gets -50, which closes the gap.
        if (rect.height() <= viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        // post applies the correction in view coordinates, after the fit.
        mSuppMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * The usable area excludes padding; both clamping and the edge tests use it.
     */
    private int getImageViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }
}
