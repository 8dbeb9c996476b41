package com.belrador.letterchat.ad.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrador.letterchat.R;

/**
 * Shows a Facebook native ad in the navigation drawer. It reuses the thread view's fields and
 * inherited initView but inflates its own layout. Since the inherited initView also runs, the
 * arrow is hidden once an ad is bound, whenever this layout has one.
 */
public class ADFBContentDrawerView extends ADFBContentThreadView {

    public ADFBContentDrawerView(Context context) {
        super(context);
    }

    public ADFBContentDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADFBContentDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize() {
        // The same ids are looked up as in the thread view. Any id missing from this layout leaves
        // its field null, which is tolerated only for the arrow.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_facebook_content1, this);
        iconView = (ImageView) findViewById(R.id.layout_ad_facebook_icon);
        titleView = (TextView) findViewById(R.id.layout_ad_facebook_title);
        contentView = (TextView) findViewById(R.id.layout_ad_facebook_content);
        imageView = (ImageView) findViewById(R.id.layout_ad_facebook_image);
        btnView = (TextView) findViewById(R.id.layout_ad_facebook_click);
        arrowView = (ImageView) findViewById(R.id.layout_ad_facebook_arrow);
        coverView = (ImageView) findViewById(R.id.layout_ad_facebook_cover);
        if (arrowView != null){
        }
    }

}
