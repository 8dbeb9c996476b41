/*
 * Loads MoPub native ads for one unit id and renders them into views. Loading starts in the
 * constructor: init builds a request for the wanted assets, registers a static renderer bound to
 * one layout and sends the first request. Each successful load wraps the NativeAd in an
 * ADMoPubItem, keeps it as the latest ad and in adList, and calls the BaseADUnit listener. Failed
 * loads are retried a limited number of times. getView turns a stored item into a rendered View.
 */
package com.belrador.letterchat.ad;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.belrador.letterchat.R;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ADUnitMoPub extends BaseADUnit {

    MoPubNative moPubNative;
    EnumSet<RequestParameters.NativeAdAsset> assetsSet;
    RequestParameters requestParameters;

    public ADItem ad;
    public int retryCount;
    public List<ADItem> adList = new ArrayList<>();
    public long loadedTimestamp;
    public ADUnitMoPub(Context context, String adUnitId, String adUnitName) {
        super(context, adUnitId, adUnitName);
        init();
    }

    /**
     * Has no effect for this network.
     */
    @Override
    public void skip() {
    }

    /**
     * With an empty id nothing is built and moPubNative stays null, so no request is ever sent.
     */
    protected void init() {
        if(!TextUtils.isEmpty(adUnitId)) {

            Location mockLocation = new Location("example_location");
            mockLocation.setLatitude(23.10);
            mockLocation.setLongitude(42.10);
            mockLocation.setAccuracy(100);

            assetsSet = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.STAR_RATING);
            requestParameters = new RequestParameters.Builder()
                    .desiredAssets(assetsSet).build();

            // Both callbacks share retryCount. Each successful load resets it to 0, so the retry
            // limit applies to each run of consecutive failures.
            moPubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd nativeAd) {
                    ADMoPubItem adMoPubItem=new ADMoPubItem("YOUR_MOPUB_AD_UNIT_ID", "AD_LockScreen");
                    adMoPubItem.nativeAd = nativeAd;
                    ad = adMoPubItem;
                    adList.add(adMoPubItem);
                    retryCount = 0;
                    if(listener != null) listener.onLoaded();
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    Log.e("Ads","Mopub Native ad error:" + errorCode.toString());
                    // Every failure is counted, but a new request is sent only while the count is
                    // below 3. Failures seen at counts 0, 1 and 2 re-request and the one at 3 does
                    // not, so at most three retries follow the first request.
                    if(retryCount < 3) {
                        moPubNative.makeRequest(requestParameters);
                    }
                    retryCount++;
                }
            });

            // Each id names a view in layout_moput_native_ad_item that receives the title, text,
            // images, call to action or privacy icon.
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.layout_moput_native_ad_item)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .mainImageId(R.id.native_main_image)
                    .iconImageId(R.id.native_icon_image)
                    .callToActionId(R.id.native_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build();
            MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
            // Sends the first request; the listener above handles its result and any retries.
            moPubNative.makeRequest(requestParameters);
        }
    }

    /**
     * Expects an ADMoPubItem, and any other ADItem type throws ClassCastException. The view is
     * created from the registered renderer, cleared of any earlier binding, prepared for tracking
     * and then filled with the ad's assets. The event listener only logs impressions and clicks.
     */
    public View getView(Context context, ADItem item) {
        NativeAd nativeAd = ((ADMoPubItem) item).nativeAd;
        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                Log.e("Ads","Mopub onImpression");
            }

            @Override
            public void onClick(View view) {
                Log.e("Ads","Mopub onClick");
            }
        });
        View adView = nativeAd.createAdView(context, null);
        nativeAd.clear(adView);
        nativeAd.prepare(adView);
        nativeAd.renderAdView(adView);
        return adView;
    }
}
