/*
 * Keeps a queue of native ads for one placement, filled through the com.facebook.ads
 * NativeAdsManager. init wires the manager's listener and, when cacheCount is positive, schedules
 * a first load. Every load request goes through loadAd, which reposts one shared Runnable on the
 * app handler, so repeated requests collapse into a single load. Loaded ads are queued in adList
 * and also handed to ADManager's backup pool. getNextAd pops from the head and schedules a reload
 * when the queue empties or the last batch is older than timeout, while errors reschedule after a
 * delay.
 */
package com.belrador.letterchat.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.manager.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;

public class ADFacebookUnit extends BaseADUnit {
    public List<ADItem> adList = new ArrayList<>();
    public ADItem ad;
    public NativeAdsManager adsManager;
    public long loadedTimestamp;

    /**
     * Shared by every loadAd call; isLoading blocks a second loadAds while one is in flight and is
     * cleared only by the listener callbacks.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            if(isLoading || adsManager == null){
                return;
            }
            isLoading = true;
            adsManager.loadAds();
        }
    };

    public ADFacebookUnit(Context c, String unitId, String unitName) {
        super(c, unitId, unitName);
        init();
    }

    protected void init() {
        if (!TextUtils.isEmpty(adUnitId)) {
            adsManager = new NativeAdsManager(context, adUnitId, cacheCount);
            adsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    isLoading = false;
                    loadedTimestamp = System.currentTimeMillis();
                    // Takes every unique ad the manager now holds; each item keeps the unit's
                    // timeout so ADItem.isTimeout can expire it later.
                    for (int i = 0; i < adsManager.getUniqueNativeAdCount(); i++) {
                        NativeAd nativeAd = adsManager.nextNativeAd();
                        ADItem adItem = new ADItem(adUnitId, adUnitName, nativeAd);
                        adItem.timeoutMillis = timeout;
                        adList.add(adItem);

                        ADManager.getInstance().backupAdItem(adItem);
                        Log.e("Ads", "Facebook " + adUnitName + " i : " + i + " nativeAd id : " + nativeAd.getId());
                    }
                    if (listener != null) {
                        listener.onLoaded();
                    }
                    Log.e("Ads", "Facebook " + adUnitName + " " + adUnitId + " loaded");
                }

                @Override
                public void onAdError(AdError adError) {
                    isLoading = false;
                    Log.e("Ads", "Facebook " + adUnitName + " " + adUnitId + " error code: " + adError.getErrorCode() + " msg : " + adError.getErrorMessage());
                    // Reported as 10000 plus the SDK error code, so an error code of 5 posts event
                    // 10005, apart from the fill event 1 posted in getNextAd.
                    AnalyticsManager.getInstance().postEvent(adUnitId, 10000 + adError.getErrorCode());
                    // Too-frequent loads retry after 31 minutes (1,860,000 ms); any other error
                    // retries after 30 seconds.
                    if (adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                        loadAd(31 * 60 * 1000);
                    } else {
                        loadAd(30 * 1000);
                    }
                }
            });
            if (cacheCount > 0) {
                loadAd(0);
            }
        }
    }

    public void loadAd(long delayTime) {
        // Removing first means a new call replaces the pending one: loadAd(100) followed by
        // loadAd(0) runs a single load right away.
        AppContext.getInstance().handler.removeCallbacks(loadRunnable);
        AppContext.getInstance().handler.postDelayed(loadRunnable, delayTime);
    }

    public ADItem getCurrentAd() {
        if (ad == null) {
            ad = getNextAd();
        }
        return ad;
    }

    public synchronized ADItem getNextAd() {
        if (adList.size() > 0) {
            ad = adList.get(0);
            adList.remove(0);
            AnalyticsManager.getInstance().postEvent(adUnitId, 1);
            // Stale batch: refresh soon even though ads remain; if the queue also just emptied,
            // the loadAd(0) below replaces this 100 ms post.
            if (loadedTimestamp != 0 && System.currentTimeMillis() - loadedTimestamp > timeout) {
                loadAd(100);
            }
            if (cacheCount > 0 && adList.isEmpty()) {
                loadAd(0);
            }
        } else {
            // Empty queue: clearing loadedTimestamp turns off the timeout checks until the next
            // batch arrives, and a load is requested at once.
            ad = null;
            loadedTimestamp = 0;
            loadAd(0);
        }
        return ad;
    }

    @Override
    public void skip() {
        ad = null;
        if (adList.isEmpty()) {
            loadAd(0);
        }
    }

    public boolean hasAds() {
        return !adList.isEmpty();
    }


    public void checkTimeout() {
        if (loadedTimestamp != 0 && System.currentTimeMillis() - loadedTimestamp > timeout) {
            loadAd(0);
        }
    }

    public void checkAdsFill() {
        if (!hasAds()) {
            loadAd(0);
        }
    }

    /**
     * Only cancels a pending post; a loadAds call already started still reports to the listener.
     */
    public void stopLoad() {
        AppContext.getInstance().handler.removeCallbacks(loadRunnable);
    }
}
