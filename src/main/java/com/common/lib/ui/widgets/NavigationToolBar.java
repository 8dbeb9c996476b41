/*
 * Toolbar subclass that sets the navigation icon and its click handler in one call. The back
 * helpers pass a listener into setNavigation that forwards taps to the hosting Activity's back
 * handling. The no-argument version uses the library's back icon.
 */
package com.common.lib.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.common.lib.R;

public class NavigationToolBar extends Toolbar {


    public NavigationToolBar(Context context) {
        super(context);
    }

    public NavigationToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setNavigation(int resId,OnClickListener onClickListener){
        setNavigationIcon(resId);
        setNavigationOnClickListener(onClickListener);
    }

    public void setBackPressed(int resId){
        // The context is cast to Activity when the icon is tapped, so this toolbar must be
        // inflated with an Activity context or the tap throws ClassCastException.
        setNavigation(resId, new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).onBackPressed();
            }
        });
    }

    public void setBackPressed(){
        setBackPressed(R.mipmap.icon_toolbar_back);
    }
















}
