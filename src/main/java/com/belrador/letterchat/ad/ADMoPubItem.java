/*
 * Carries a MoPub NativeAd without a Facebook ad, so adId is null and equality rests on unit id
 * and name.
 */
package com.belrador.letterchat.ad;

import com.mopub.nativeads.NativeAd;

public class ADMoPubItem extends ADItem {
    public NativeAd nativeAd;
    public ADMoPubItem(String adUnitId, String adUnitName) {
        super(adUnitId,adUnitName,null);
    }
}
