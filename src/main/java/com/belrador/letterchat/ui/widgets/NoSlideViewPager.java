/*
 * A ViewPager whose touch handling is switched off by a flag.
 */
package com.belrador.letterchat.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose pages can be turned by swiping or, after setNoSlide(true), only in code.
 */
public class NoSlideViewPager extends ViewPager {

    private boolean noSlide = false;

    public NoSlideViewPager(Context context) {
        super(context);
    }

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoSlide(boolean noSlide) {
        this.noSlide = noSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While noSlide is set, this returns false, so the pager never takes a drag from its
        // children, and only code can change the page.
        return !noSlide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that reach the pager itself are refused too.
        return !noSlide && super.onTouchEvent(ev);
    }
}
