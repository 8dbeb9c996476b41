/*
 * Holds the state every ad network unit shares: its ids, cache and display counts, a load timeout
 * and a listener told about each loaded ad. Subclasses do the loading.
 */
package com.belrador.letterchat.ad;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public abstract class BaseADUnit {
    public static final String PROVIDER_FB="PROVIDER_FB";
    public static final String PROVIDER_MOB="PROVIDER_MOB";
    public int cacheCount = 3;
    public int showCount = 3;
    public String adUnitId;
    public String adUnitName;
    /**
     * Defaults to 3 hours in milliseconds. ADUnit's factory methods overwrite this and both counts
     * from the config.
     */
    public long timeout = TimeUnit.HOURS.toMillis(3);

    protected Context context;
    protected ADUnitListener listener;

    public void setOnAdUnitListener(ADUnitListener adUnitListener) {
        listener = adUnitListener;
    }

    public BaseADUnit(Context context, String adUnitId, String adUnitName) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adUnitName = adUnitName;
    }

    protected boolean isLoading = false;

    public abstract void skip();

    public interface ADUnitListener {
        void onLoaded();
    }
}
