/*
 * Abstract FrameLayout base for ad views. Every constructor calls initialize(), so subclasses
 * build their content there. It runs inside the super-constructor chain, before the subclass's own
 * field initializers take effect. Clicks and visibility changes go to the listener set through
 * setADOnClickListener.
 */
package com.belrador.letterchat.ad.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belrador.letterchat.ad.ADItem;

public abstract class ADUnitView extends FrameLayout{
    public int viewType;
    protected ADOnClickListener clickListener;

    public static final int VIEW_TYPE_AD_MOB = 0;
    public static final int VIEW_TYPE_AD_FACEBOOK = 1;
    public void setADOnClickListener(ADOnClickListener listener){
        clickListener = listener;
    }

    public ADUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public ADUnitView(Context context) {
        super(context);
        initialize();
    }

    public ADUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public abstract void initialize();

    public interface ADOnClickListener {
        public void onClick(ADItem newItem);
        /**
         * ADSupportView answers false by falling back to the mob ad and true by showing this view.
         */
        public void onVisible(boolean visiable);
    }
}
