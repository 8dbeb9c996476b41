/*
 * Shows one ad at a time in a vertical layout that holds up to two child views: a mob view (a
 * NativeExpressAdView) and fbView, each present only when the ADUnit for the given position has
 * the matching sub-unit. The constructor adds both children hidden, so init() must run to show
 * anything: it shows the next queued item from facebookUnit and falls back to the mob view when
 * none is queued. next(), the mob view's opened callback and fbView's visibility callback re-run
 * the same choice. showMob() and showFb() keep at most one child visible.
 */
package com.belrador.letterchat.ad.widgets;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.belrador.letterchat.ad.ADItem;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnit;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.manager.AnalyticsManager;

/**
 * Used for mob and fb ad.
 */
public class ADSupportView extends LinearLayout {

    /**
     * Created only when the unit has a facebookUnit, so it stays null otherwise and every use is
     * null-checked or guarded by that unit.
     */
    ADFBView fbView;

    NativeExpressAdView mobView;
    /**
     * Set true after the first successful mob load and never reset, so later loadMobAd() calls can
     * show the cached ad at once while a new request runs.
     */
    boolean isMobLoaded;

    ADUnit unit;

    /**
     * Notified only after a mob ad loads, not when the fbView content changes.
     */
    AdChangedListener listener;

    public void setAdChangedListener(AdChangedListener listener){
        this.listener = listener;
    }

    /**
     * Both children are added with GONE visibility, so the view stays empty until init() or
     * loadMobAd() picks one.
     */
    public ADSupportView(Context context, ADUnitEnum position) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        unit = ADManager.getInstance().getAdUnit(position);
        if (unit.mobUnit != null) {
            mobView = new NativeExpressAdView(getContext());
            mobView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AnalyticsManager.getInstance().postEvent(unit.mobUnit.adUnitId, 2);
                    // After the user opens a mob ad, this waits 500 ms and then swaps to the next
                    // fbView item if one is queued, otherwise it requests a fresh mob ad.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Mob与Facebook交换展现的时候，交换以后请求只在fb广告请求
                            if (unit.facebookUnit != null) {
                                ADItem ad = unit.facebookUnit.getNextAd();
                                if (ad != null) {
                                    fbView.setData(ad);
                                    showFb();
                                } else {
                                    loadMobAd();
                                }
                            }else {
                                loadMobAd();
                            }


                        }
                    }, 500);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AnalyticsManager.getInstance().postEvent(unit.mobUnit.adUnitId, 1);
                    // Records the load before showMob() so that later fallbacks to the mob view
                    // can show it without waiting.
                    isMobLoaded = true;
                    showMob();
                    if (listener != null) {
                        listener.onChanged(ADSupportView.this);
                    }
                }
            });
            mobView.setAdUnitId(unit.mobUnit.adUnitId);
            // Width and height come from the unit's mob configuration and are set before the view
            // is attached.
            mobView.setAdSize(new AdSize(unit.mobUnit.viewWidth,
                    unit.mobUnit.viewHeight));
            addView(mobView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mobView.setVisibility(GONE);
        }
        if (unit.facebookUnit != null) {
            fbView = unit.getEmptyFacebookView(context, position);
            fbView.setADOnClickListener(new ADUnitView.ADOnClickListener() {
                @Override
                public void onClick(ADItem newItem) {
                }

                @Override
                public void onVisible(boolean visiable) {
                    // When fbView reports that it is not visible, the mob ad takes over; when it
                    // becomes visible, the mob view is hidden.
                    if (!visiable) {
                        loadMobAd();
                    } else {
                        showFb();
                    }
                }
            });
            addView(fbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            fbView.setVisibility(GONE);
        }
    }

    /**
     * 此接口用于待FB广告加载到0条时，加载MOB广告
     *
     */
    public void loadMobAd() {
        // Does nothing when the unit has no mob sub-unit. If an ad has already loaded, it is shown
        // right away. A new request starts only when none is in flight, so repeated fallbacks do
        // not stack requests, and onAdLoaded then shows the result.
        if (mobView != null) {
            if (isMobLoaded) {
                showMob();
            }
            if (!mobView.isLoading()) {
                AdRequest mobRequest = new AdRequest.Builder()
                        .build();
                mobView.loadAd(mobRequest);
            }
        }
    }

    public void init() {
        //如果有FB并且可以加载出来,用FB广告
        if(unit.facebookUnit!=null){
            ADItem ad = unit.facebookUnit.getNextAd();
            if(ad!=null){
                fbView.setData(ad);
                showFb();
            } else {
                loadMobAd();
            }
        }else {
            loadMobAd();
        }

    }

    /**
     * Makes the mob view the only visible child, so the two children never show at once.
     */
    private void showMob() {
        if (mobView != null) {
            mobView.setVisibility(VISIBLE);
        }
        if (fbView != null) {
            fbView.setVisibility(GONE);
        }
    }

    public void showFb() {
        if (mobView != null) {
            mobView.setVisibility(GONE);
        }
        if (fbView != null) {
            fbView.setVisibility(VISIBLE);
        }

    }

    /**
     * Consults the facebookUnit queue only while fbView is visible. fbView exists only when
     * facebookUnit is set, so that dereference holds. In every other case, including when the mob
     * view is showing, it reloads the mob ad.
     */
    public void next() {
        if (fbView != null  && fbView.getVisibility() == VISIBLE){
            ADItem ad = unit.facebookUnit.getNextAd();
            if (ad != null) {
                fbView.setData(ad);
                showFb();
            } else {
                loadMobAd();
            }
        }else{
            loadMobAd();
        }
    }

    /**
     * Returns true if either child is not GONE. An INVISIBLE child still counts as shown.
     */
    public boolean isShowAD() {
        if (fbView != null) {

        }
        // either view may be absent when its ad unit is not configured
        return (fbView != null && fbView.getVisibility() != GONE)
                || (mobView != null && mobView.getVisibility() != GONE);
    }

    /**
     * Returns null when the unit has no facebookUnit.
     */
    public View getFacebookView(){
        return fbView;
    }

    public interface AdChangedListener{
        void onChanged(ADSupportView view);
    }

}
