/*
 * Reports clicked views to a listener from raw activity events. A touch whose up point exactly
 * matches its down point reports the view found under that point, and a key release reports the
 * focused view.
 */
package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ViewClickDetector {

    private float downX;
    private float downY;
    private ViewListener listener;

    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    public void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float upX = event.getRawX();
            float upY = event.getRawY();

            // The coordinates must match exactly, so any movement drops the event. The listener
            // may receive null when no leaf view lies under the point.
            if (downX == upX && downY == upY) {  //click event
                View touchView = findTouchedView(activity.getWindow().getDecorView(), upX, upY);
                if (listener != null) {
                    listener.onViewClicked(touchView);
                }
            }
        }
    }

    public void onDispatchKeyEvent(Activity activity, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            View view = activity.getCurrentFocus();
            if (view != null && listener != null) {
                listener.onViewClicked(view);
            }
        }
    }

    private View findTouchedView(View v, float x, float y) {
        // Searches depth-first in child index order, and the first leaf view whose screen bounds
        // contain the point wins, even if a later sibling overlaps it. A group with no matching
        // child yields null, not the group itself.
        View target = null;
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        if (contains(x, y, location[0], location[1], v.getWidth(), v.getHeight())) {
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    target = findTouchedView(((ViewGroup) v).getChildAt(i), x, y);
                    if (target != null) {
                        return target;
                    }
                }
            } else {
                target = v;
            }
        }
        return target;
    }

    private boolean contains(float x, float y, int vx, int vy, int w, int h) {
        // Edges are inclusive; for example, a view at x 0 with width 100 matches x from 0 through
        // 100.
        return x >= vx && x <= vx + w && y >= vy && y <= vy + h;
    }

    public interface ViewListener {
        public void onViewClicked(View view);
    }

    public interface EventDispatchCallback {
    }
}
