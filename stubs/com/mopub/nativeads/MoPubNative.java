// Stand-in for MoPub's MoPubNative (not served on Maven Central).
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.EnumSet;

/**
 * Answers each request on the main looper with a plain ad made from the ad unit id and the
 * assets asked for. A renderer must be registered first.
 */
public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static int sAdNumber;

    private final String mAdUnitId;
    private final MoPubNativeNetworkListener mListener;
    private MoPubStaticNativeAdRenderer mRenderer;
    private boolean mDestroyed;

    /**
     * The context is ignored in this stub.
     */
    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        mRenderer = renderer;
    }

    public void makeRequest(final RequestParameters requestParameters) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (mRenderer == null) {
                    mListener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
                } else if (TextUtils.isEmpty(mAdUnitId)) {
                    mListener.onNativeFail(NativeErrorCode.EMPTY_AD_RESPONSE);
                } else {
                    // No network request is made: the ad is built locally and numbered by a
                    // counter that all instances share.
                    mListener.onNativeLoad(new NativeAd(mAdUnitId, ++sAdNumber,
                            requestParameters != null ? requestParameters.getDesiredAssets()
                                    : EnumSet.allOf(RequestParameters.NativeAdAsset.class), mRenderer));
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }
}
