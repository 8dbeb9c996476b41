package com.belrador.letterchat.ad.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrador.letterchat.R;

/**
 * Shows a Facebook native ad on the lock screen with the lock-screen layout. Binding uses the
 * inherited thread-view logic.
 */
public class ADFBContentLockScreenView extends ADFBContentThreadView {
    public ADFBContentLockScreenView(Context context) {
        super(context);
    }

    public ADFBContentLockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADFBContentLockScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does not look up the arrow, so arrowView stays null. The inherited initView therefore skips
     * hiding it, and the five other text and image views it fills must all exist in this layout.
     */
    @Override
    public void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_facebook_content_lockscreen, this);
        iconView = (ImageView) findViewById(R.id.layout_ad_facebook_icon);
        titleView = (TextView) findViewById(R.id.layout_ad_facebook_title);
        contentView = (TextView) findViewById(R.id.layout_ad_facebook_content);
        imageView = (ImageView) findViewById(R.id.layout_ad_facebook_image);
        btnView = (TextView) findViewById(R.id.layout_ad_facebook_click);
        coverView = (ImageView) findViewById(R.id.layout_ad_facebook_cover);
    }
}
