package com.belrador.letterchat.ad.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.belrador.letterchat.R;

/**
 * Shows a Facebook native ad on the storage screen with its own layout. It keeps the thread view's
 * fields but replaces the binding step.
 */
public class ADFBContentStorageView extends ADFBContentThreadView {
    public ADFBContentStorageView(Context context) {
        super(context);
    }

    public ADFBContentStorageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADFBContentStorageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does not look up the arrow, so arrowView stays null. Nothing in this class's initView
     * touches the arrow.
     */
    @Override
    public void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_facebook_content_storage, this);
        iconView = (ImageView) findViewById(R.id.layout_ad_facebook_icon);
        titleView = (TextView) findViewById(R.id.layout_ad_facebook_title);
        contentView = (TextView) findViewById(R.id.layout_ad_facebook_content);
        imageView = (ImageView) findViewById(R.id.layout_ad_facebook_image);
        btnView = (TextView) findViewById(R.id.layout_ad_facebook_click);
        coverView = (ImageView) findViewById(R.id.layout_ad_facebook_cover);
    }

    /**
     * Does not call super, so the base ADFBView.initView hook and the parent's arrow hiding are
     * both skipped. The same ad assets go to the same views as in the thread view.
     */
    @Override
    public void initView(NativeAd ad) {
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconView);
        titleView.setText(ad.getAdTitle());
        // imageView holds the AdChoices icon, while the ad's cover image goes to coverView below.
        NativeAd.downloadAndDisplayImage(ad.getAdChoicesIcon(), imageView);
        contentView.setText(ad.getAdBody());
        btnView.setText(ad.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(ad.getAdCoverImage(), coverView);
    }
}
