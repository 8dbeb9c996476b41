/*
 * Shows a Facebook native ad in the mail list. Its layout has no cover image or arrow, only an
 * icon, title, body, AdChoices image and a call-to-action button.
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
 * 邮件列表界面显示的Facebook广告
 */
public class ADFBSimpleView extends ADFBView {

    ImageView iconView;
    ImageView imageView;
    TextView titleView;
    TextView contentView;
    Button btnView;

    public ADFBSimpleView(Context context) {
        super(context);
    }

    public ADFBSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADFBSimpleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize() {
        // Calls the base initialize, which is empty in ADFBView, before inflating this view's own
        // layout.
        super.initialize();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_facebook, this);
        iconView = (ImageView) findViewById(R.id.layout_ad_facebook_icon);
        titleView = (TextView) findViewById(R.id.layout_ad_facebook_title);
        contentView = (TextView) findViewById(R.id.layout_ad_facebook_content);
        imageView = (ImageView) findViewById(R.id.layout_ad_facebook_image);
        btnView = (Button) findViewById(R.id.layout_ad_facebook_button);
    }

    /**
     * Fills the five views found in initialize. Any of them missing from the layout would fail
     * here.
     */
    @Override
    public void initView(NativeAd ad) {
        super.initView(ad);
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconView);
        titleView.setText(ad.getAdTitle());
        NativeAd.downloadAndDisplayImage(ad.getAdChoicesIcon(), imageView);
        contentView.setText(ad.getAdBody());
        btnView.setText(ad.getAdCallToAction());
    }


}
