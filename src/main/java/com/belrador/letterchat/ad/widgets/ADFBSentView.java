/*
 * Shows a Facebook native ad below the Send Email screen. initialize inflates the sent layout and
 * finds its views. initView runs the base hook and then copies the ad's icon, title, body,
 * AdChoices icon, call-to-action and cover into them. Unlike the thread views, it has no arrow.
 */
package com.belrador.letterchat.ad.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.belrador.letterchat.R;

/**
 * 这个是显示在Send Email界面的下面
 */

public class ADFBSentView extends ADFBView{

    ImageView iconView;
    ImageView imageView;
    TextView titleView;
    TextView contentView;
    /**
     * A Button rather than a TextView, found by the layout_ad_facebook_button id instead of the
     * click id.
     */
    Button btnView;
    ImageView coverView;

    public ADFBSentView(Context context) {
        super(context);
    }

    public ADFBSentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADFBSentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overrides the empty base initialize without calling it, and inflates the sent layout into
     * this view.
     */
    @Override
    public void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_facebook_sent, this);
        iconView = (ImageView) findViewById(R.id.layout_ad_facebook_icon);
        titleView = (TextView) findViewById(R.id.layout_ad_facebook_title);
        contentView = (TextView) findViewById(R.id.layout_ad_facebook_content);
        imageView = (ImageView) findViewById(R.id.layout_ad_facebook_image);
        btnView = (Button) findViewById(R.id.layout_ad_facebook_button);
        coverView = (ImageView) findViewById(R.id.layout_ad_facebook_cover);
    }

    /**
     * Every view used here must exist in the sent layout, because none of them is null-checked
     * before use.
     */
    @Override
    public void initView(NativeAd ad) {
        super.initView(ad);
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconView);
        titleView.setText(ad.getAdTitle());
        NativeAd.downloadAndDisplayImage(ad.getAdChoicesIcon(), imageView);
        contentView.setText(ad.getAdBody());
        btnView.setText(ad.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(ad.getAdCoverImage(), coverView);
    }
}
