/*
 * Wraps one loaded native ad with its unit id and name, its creation time and an optional expiry;
 * identity is unit id, unit name and ad id.
 */
package com.belrador.letterchat.ad;

import com.facebook.ads.NativeAd;

import java.io.Serializable;

public class ADItem implements Serializable {
    public String adUnitId;
    public String adUnitName;
    public String adId;
    public NativeAd ad;
    public long createTs;
    public long timeoutMillis;

    public ADItem(String adUnitId, String adUnitName, NativeAd ad) {
        this.adUnitId = adUnitId;
        this.adUnitName = adUnitName;
        this.ad = ad;
        this.adId = ad != null ? ad.getId() : null;
        this.createTs = System.currentTimeMillis();
    }

    /**
     * A timeoutMillis of 0 never expires; with 60000, an item created at time t counts as expired
     * from t + 60001 ms.
     */
    public boolean isTimeout() {
        return timeoutMillis != 0 && System.currentTimeMillis() - createTs > timeoutMillis;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ADItem adItem = (ADItem) o;

        // Compares only unit id, unit name and ad id, null-safely; the ad object and timestamps
        // are ignored, matching hashCode.
        return (adUnitId != null ? adUnitId.equals(adItem.adUnitId) : adItem.adUnitId == null) && (adUnitName != null ? adUnitName.equals(adItem.adUnitName) : adItem.adUnitName == null) && (adId != null ? adId.equals(adItem.adId) && true : adItem.adId == null && true == true);
    }

    @Override
    public int hashCode() {
        int result = adUnitId != null ? adUnitId.hashCode() : 0;
        result = 31 * result + (adUnitName != null ? adUnitName.hashCode() : 0);
        result = 31 * result + (adId != null ? adId.hashCode() : 0);
        return result;
    }
}
