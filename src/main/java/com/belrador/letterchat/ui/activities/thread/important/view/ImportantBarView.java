/*
 * Builds a compact bar for important mail around one clickable icon. The icon toggles between an
 * open look, with a spinning close icon, and a closed look, with a triangle, a circle and a
 * pulsing HaloView. When the first styled attribute enables stretching, the constructor wires the
 * icon to toggle itself and the StretchView bar together and starts open. Otherwise clicks go to
 * whatever setCustomImageClickListener supplies. OnImportantViewListener hears about an open as
 * soon as it begins, and about a close only after the close icon's shrink finishes.
 */
package com.belrador.letterchat.ui.activities.thread.important.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.thread.important.view.halo.HaloView;
import com.belrador.letterchat.ui.activities.thread.important.view.stretch.StretchView;

public class ImportantBarView extends FrameLayout {
    /**
     * True between open() and close(); setEmpty only has an effect while it is true.
     */
    private boolean isExpand = false;
    private ImageView imgClick, imgTriangle, imgCircleYellow, imgTriangleTrans, imgClose;
    private HaloView holoView;
    private StretchView stretchView;
    private OnImportantViewListener mListener;

    //make it retractable
    private boolean needStretch = false;

    public ImportantBarView(Context context) {
        this(context, null);
    }

    public ImportantBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImportantBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImportantBarView);
        // Reads index 0 of the ImportantBarView styleable and defaults to false when the attribute
        // is absent; the TypedArray is recycled right after.
        needStretch = a.getBoolean(0, false);
        a.recycle();

        View view = LayoutInflater.from(context).inflate(R.layout.view_important, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        this.addView(view, layoutParams);
        holoView = (HaloView) view.findViewById(R.id.view_important_haloView);
        stretchView = (StretchView) view.findViewById(R.id.view_important_stretchView);

        if (needStretch) {
            stretchView.setVisibility(View.VISIBLE);
            stretchView.setAutoExpand(true);
        } else {
            stretchView.setVisibility(View.GONE);
        }

        imgClick = (ImageView) view.findViewById(R.id.view_important_img_click);
        imgTriangle = (ImageView) view.findViewById(R.id.view_important_img_triangle_white);
        imgCircleYellow = (ImageView) view.findViewById(R.id.view_important_img_circleYellow);
        imgTriangleTrans = (ImageView) view.findViewById(R.id.view_important_img_triangle_trans);
        imgClose = (ImageView) view.findViewById(R.id.view_important_img_close);
        // Must run before any open() or close() call, including the one at the end of this
        // constructor, because both start the animator sets built here.
        initImageCloseAnim();

        if (needStretch) {
            // In stretch mode the icon flips this view's state and then asks StretchView to move;
            // StretchView picks expand or collapse from its own state and ignores the tap while it
            // is mid-animation.
            imgClick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isExpand) {
                        close();
                    } else {
                        open();
                    }
                    stretchView.moveAnimation();
                }
            });
        } else {
            // customImageListener is still null at this point; setCustomImageClickListener
            // installs the real listener later.
            imgClick.setOnClickListener(customImageListener);
        }
        if (needStretch) {
            //start expanded by default
            open();
        }
    }

    private OnClickListener customImageListener;

    public void setCustomImageClickListener(OnClickListener listener) {
        this.customImageListener = listener;
        // Replaces whatever listener the constructor installed, including the stretch toggle.
        if (imgClick != null) {
            imgClick.setOnClickListener(customImageListener);
        }
    }

    public void setNeedStretch(boolean stretch) {
        this.needStretch = stretch;
    }

    public void setOnImportantClickListener(OnImportantViewListener listener) {
        this.mListener = listener;
    }

    public interface OnImportantViewListener {
        void open();

        void close();
    }

    //Open the door
    private void open() {
        // The listener is told before the visual change, unlike close(), where it is told only
        // after the shrink animation ends.
        if (mListener != null) {
            mListener.open();
        }
        isExpand = true;
        imgTriangleTrans.setVisibility(View.GONE);
        imgTriangle.setVisibility(View.GONE);
        imgCircleYellow.setVisibility(View.GONE);
        closeInSet.start();
        holoView.setVisibility(View.GONE);
        holoView.cancelAnim();
    }

    //Close the door
    private void close() {
        // Shows the triangle, circle and pulsing halo again and shrinks the close icon;
        // imgTriangleTrans is not touched here.
        isExpand = false;
        imgTriangle.setVisibility(View.VISIBLE);
        imgCircleYellow.setVisibility(View.VISIBLE);
        holoView.setVisibility(View.VISIBLE);
        holoView.startAnim();
        closeOutSet.start();

    }

    public void setEmpty(boolean isEmpty) {

        // Ignored while closed, and the value is not kept for a later open; while open it forwards
        // to StretchView and shows imgTriangleTrans only when isEmpty is true.
        if (isExpand) {
            stretchView.setEmpty(isEmpty);
            if (isEmpty) {
                imgTriangleTrans.setVisibility(VISIBLE);
            } else {
                imgTriangleTrans.setVisibility(GONE);
            }

        }
    }

    //Door animation
    private AnimatorSet closeInSet, closeOutSet;

    private void initImageCloseAnim() {
        // Both sets share the 0 to 360 rotation. The in set scales the close icon up from 0 to 1
        // and the out set scales it back down, each over 300 ms, because a set's duration
        // overrides its children's.
        ObjectAnimator animator1In = ObjectAnimator.ofFloat(imgClose, "rotation", 0f, 360f);
        ObjectAnimator animator2In = ObjectAnimator.ofFloat(imgClose, "scaleX", 0f, 1f);
        ObjectAnimator animator3In = ObjectAnimator.ofFloat(imgClose, "scaleY", 0f, 1f);

        ObjectAnimator animator2Out = ObjectAnimator.ofFloat(imgClose, "scaleX", 1f, 0f);
        ObjectAnimator animator3Out = ObjectAnimator.ofFloat(imgClose, "scaleY", 1f, 0f);

        closeInSet = new AnimatorSet();
        closeOutSet = new AnimatorSet();
        closeInSet.play(animator1In).with(animator2In).with(animator3In);
        closeOutSet.play(animator1In).with(animator2Out).with(animator3Out);
        closeInSet.setDuration(300);
        closeOutSet.setDuration(300);
        closeInSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                imgClose.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        closeOutSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hidden only at the end so the shrink stays visible, and the listener's close is
                // reported after the icon is gone.
                imgClose.setVisibility(GONE);
                if (mListener != null) {
                    mListener.close();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }
}
