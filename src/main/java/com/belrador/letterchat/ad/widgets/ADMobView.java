/*
 * Wraps a Google native express ad view inside a container. initialize adds the ad view hidden.
 * setData then attaches a listener, sets the unit id and size from an ADMobUnit, and starts the
 * first load. A successful load shows the banner, logs event 1 and sets isLoaded. Opening the ad
 * logs event 2, calls onClick with null and loads the next ad into the same view.
 */
package com.belrador.letterchat.ad.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.common.lib.utils.DipPixUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.belrador.letterchat.ad.ADMobUnit;
import com.belrador.letterchat.ad.BaseADUnit;
import com.belrador.letterchat.manager.AnalyticsManager;

/**
 * 如下，是用于给Mob注册的ADView
 */

public class ADMobView extends ADUnitView {

    public ADMobView(Context context) {
        super(context);
        // Type 0 marks an AdMob view, while ADFBView uses 1.
        viewType = 0;
    }

    public ADMobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewType = 0;
    }

    public ADMobView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewType = 0;
    }

    NativeExpressAdView view;
    ADMobUnit adMobUnit;
    int width;
    /**
     * Lets setData configure the view only on its first call. Later calls return at once, keeping
     * the original unit.
     */
    boolean once = true;
    //广告条是否已经加载完毕
    boolean isLoaded;
    private boolean firstMeasure;

    @Override
    public void initialize() {
        // Creates the ad view in initialize, so setData and every requestAd call depend on
        // initialize having run first.
        view = new NativeExpressAdView(getContext());
        addView(view);
        //初始化的时候，需要设置成GONE，当广告条完全下载完毕了之后，再显示出来
        view.setVisibility(GONE);
    }

    public void setData(final BaseADUnit unit) {
        if (!once) {
            return;
        }
        once = false;
        view.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                //记录用户的点击次数
                AnalyticsManager.getInstance().postEvent(unit.adUnitId, 2);
                if (clickListener != null) {
                    clickListener.onClick(null);
                }
                //广告被打开的时候，请求下一个广告
                requestAd();
            }

            @Override
            public void onAdLoaded() {
                // The view is shown only here, so a failed load leaves it hidden.
                view.setVisibility(VISIBLE);
                AnalyticsManager.getInstance().postEvent(unit.adUnitId, 1);
                isLoaded = true;
                super.onAdLoaded();
            }
        });

        // The cast requires the unit to be an ADMobUnit. Any other BaseADUnit throws
        // ClassCastException here, after the listener has already been attached.
        adMobUnit = (ADMobUnit) unit;
        view.setAdUnitId(unit.adUnitId);
        // Takes the size from the unit's viewWidth and viewHeight, which AdSize reads as dp
        // values.
        view.setAdSize(new AdSize(adMobUnit.viewWidth, adMobUnit.viewHeight));
        requestAd();

    }

    public void requestAd(int width, int height) {
        try {
            // Width arrives in pixels and is converted to dp, while height is used as given. Any
            // exception is printed and the load below still runs with the earlier size.
            view.setAdSize(new AdSize(DipPixUtil.px2dip(getContext(), width), height));
            view.invalidate();
        }catch (Exception e){
            e.printStackTrace();
        }
        requestAd();
    }


    /**
     * Becomes true after the first successful load and never goes back to false.
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Sends a default request. setData must already have set the unit id and size that loading
     * needs.
     */
    public void requestAd() {
        AdRequest request = new AdRequest.Builder().build();
        view.loadAd(request);
    }
}
