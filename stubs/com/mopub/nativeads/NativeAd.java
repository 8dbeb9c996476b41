// Stand-in for MoPub's native NativeAd (not served on Maven Central).
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.EnumSet;

/**
 * A plain ad made from the ad unit id and the assets the request asked for. prepare makes the
 * view report its impression (once) and clicks; clear undoes that.
 */
public class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final String mAdUnitId;
    private final int mNumber;
    private final EnumSet<RequestParameters.NativeAdAsset> mAssets;
    private final MoPubStaticNativeAdRenderer mRenderer;
    private MoPubNativeEventListener mEventListener;
    private boolean mImpressionRecorded;

    NativeAd(String adUnitId, int number, EnumSet<RequestParameters.NativeAdAsset> assets,
             MoPubStaticNativeAdRenderer renderer) {
        mAdUnitId = adUnitId;
        mNumber = number;
        mAssets = assets;
        mRenderer = renderer;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        mEventListener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return mRenderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
        mRenderer.renderAdView(view, this);
    }

    public void prepare(final View view) {
        // A click only reaches the listener; MoPub also opens the ad's click-through destination.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener != null) {
                    mEventListener.onClick(v);
                }
            }
        });
        // MoPub records an impression once its visibility tracker sees the view on screen for a
        // while. This stub checks isShown once, on the next main-looper pass, and if the view is
        // hidden then, this prepare call never records one.
        if (!mImpressionRecorded) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mImpressionRecorded && view.isShown()) {
                        mImpressionRecorded = true;
                        if (mEventListener != null) {
                            mEventListener.onImpression(view);
                        }
                    }
                }
            });
        }
    }

    public void clear(View view) {
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    String getTitle() {
        // Title and text are made up from the request counter and the ad unit id.
        return mAssets.contains(RequestParameters.NativeAdAsset.TITLE) ? "Sponsored " + mNumber + ": " + mAdUnitId : null;
    }

    String getText() {
        return mAssets.contains(RequestParameters.NativeAdAsset.TEXT)
                ? "Sample native ad " + mNumber + " for ad unit " + mAdUnitId + "." : null;
    }

    String getCallToAction() {
        return mAssets.contains(RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT) ? "Learn More" : null;
    }

    boolean hasMainImage() {
        return mAssets.contains(RequestParameters.NativeAdAsset.MAIN_IMAGE);
    }

    boolean hasIconImage() {
        return mAssets.contains(RequestParameters.NativeAdAsset.ICON_IMAGE);
    }
}
