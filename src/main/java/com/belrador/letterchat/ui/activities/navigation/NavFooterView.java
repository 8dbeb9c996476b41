/*
 * Footer view for the navigation drawer whose every constructor only inflates its fixed layout
 * into itself.
 */
package com.belrador.letterchat.ui.activities.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;

public class NavFooterView extends FrameLayout{

    private TextView addAccountView;

    public NavFooterView(Context context) {
        super(context);
        init();
    }

    private void init(){
        // Passing this as the root attaches the inflated views directly as children of this
        // FrameLayout.
        LayoutInflater.from(getContext()).inflate( R.layout.layout_nav_footer_view, this);
    }

    public NavFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
