/*
 * Shows a Facebook native ad in the contacts list. It keeps the thread view's fields and ad
 * binding but inflates a contact-list layout.
 */
package com.belrador.letterchat.ad.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrador.letterchat.R;

/**
 * Contacts 界面展示的广告
 */

public class ADFBContentContactView extends ADFBContentThreadView{

    public ADFBContentContactView(Context context) {
        super(context);
    }

    public ADFBContentContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADFBContentContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does not call the parent version, so this method alone must assign every view that the
     * inherited initView writes to.
     */
    @Override
    public void initialize() {
        // Inflates into this view itself, so the findViewById lookups below search the newly added
        // contact layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_facebook_contact_list, this);
        iconView = (ImageView) findViewById(R.id.layout_ad_facebook_icon);
        titleView = (TextView) findViewById(R.id.layout_ad_facebook_title);
        contentView = (TextView) findViewById(R.id.layout_ad_facebook_content);
        imageView = (ImageView) findViewById(R.id.layout_ad_facebook_image);
        btnView = (TextView) findViewById(R.id.layout_ad_facebook_click);
        arrowView = (ImageView) findViewById(R.id.layout_ad_facebook_arrow);
        coverView = (ImageView) findViewById(R.id.layout_ad_facebook_cover);
    }
}
