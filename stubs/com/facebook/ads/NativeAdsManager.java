// Stand-in for Facebook Audience Network's NativeAdsManager (not served on Maven Central).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the number of ads asked for, each made from the placement id, and reports on the main
 * looper. nextNativeAd hands them out in turn.
 */
public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static int sAdNumber;

    private final String mPlacementId;
    private final int mNumAdsRequested;
    private final List<NativeAd> mAds = new ArrayList<>();
    private int mNextIndex;
    private Listener mListener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        mPlacementId = placementId;
        mNumAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void loadAds() {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPlacementId) || mNumAdsRequested <= 0) {
                    if (mListener != null) {
                        mListener.onAdError(new AdError(AdError.NO_FILL_ERROR_CODE, "No Fill"));
                    }
                    return;
                }
                mAds.clear();
                mNextIndex = 0;
                for (int i = 0; i < mNumAdsRequested; i++) {
                    mAds.add(new NativeAd(mPlacementId, ++sAdNumber));
                }
                if (mListener != null) {
                    mListener.onAdsLoaded();
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return mAds.size();
    }

    /**
     * Null before a load; afterwards the loaded ads in turn, starting over after the last.
     */
    public NativeAd nextNativeAd() {
        if (mAds.isEmpty()) {
            return null;
        }
        NativeAd ad = mAds.get(mNextIndex % mAds.size());
        mNextIndex++;
        return ad;
    }
}
