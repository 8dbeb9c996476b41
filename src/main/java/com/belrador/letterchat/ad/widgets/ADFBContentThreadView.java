/*
 * Shows a Facebook native ad after a thread's details, and serves as the parent of the contact,
 * drawer, lock-screen and storage variants. initialize fills the shared view fields from a layout.
 * initView then copies the native ad's icon, title, body, call-to-action, AdChoices icon and cover
 * into those views. setCoverViewVisibility lets callers show or drop the cover after the view is
 * built.
 */
package com.belrador.letterchat.ad.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.belrador.letterchat.R;

/**
 * 线程详情的时候，后面显示的广告View
 */
public class ADFBContentThreadView extends ADFBView {

    /**
     * These fields are package-visible so subclasses can assign them in their own initialize. Each
     * stays null if the inflated layout lacks the matching id.
     */
    ImageView iconView;
    ImageView imageView;
    TextView titleView;
    TextView contentView;
    TextView btnView;
    ImageView arrowView;
    ImageView coverView;

    public ADFBContentThreadView(Context context) {
        super(context);
    }

    public ADFBContentThreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADFBContentThreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclasses override this whole method without calling it, so each subclass must assign every
     * field its initView touches; only the arrow may be missing from a layout.
     */
    @Override
    public void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_facebook_content, this);
        iconView = (ImageView) findViewById(R.id.layout_ad_facebook_icon);
        titleView = (TextView) findViewById(R.id.layout_ad_facebook_title);
        contentView = (TextView) findViewById(R.id.layout_ad_facebook_content);
        imageView = (ImageView) findViewById(R.id.layout_ad_facebook_image);
        btnView = (TextView) findViewById(R.id.layout_ad_facebook_click);
        arrowView = (ImageView) findViewById(R.id.layout_ad_facebook_arrow);
        coverView = (ImageView) findViewById(R.id.layout_ad_facebook_cover);
    }

    /**
     * Requires coverView to be set by initialize. Passing false uses GONE, so the cover also gives
     * up its layout space.
     */
    public void setCoverViewVisibility(boolean open){
        if(open){
            coverView.setVisibility(VISIBLE);
        }else {
            coverView.setVisibility(GONE);
        }
    }

    @Override
    public void initView(NativeAd ad) {
        // Runs the base hook first, then fills each view from the ad.
        super.initView(ad);
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconView);
        titleView.setText(ad.getAdTitle());
        NativeAd.downloadAndDisplayImage(ad.getAdChoicesIcon(), imageView);
        contentView.setText(ad.getAdBody());
        btnView.setText(ad.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(ad.getAdCoverImage(), coverView);
        // The arrow is optional. It is hidden once an ad is bound, and skipped when the layout has
        // none.
        if (arrowView != null)
            arrowView.setVisibility(GONE);
    }




}
