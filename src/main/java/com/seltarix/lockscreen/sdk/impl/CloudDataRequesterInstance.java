package com.seltarix.lockscreen.sdk.impl;

/**
 * Default requester used until the app sets its own. It has no cloud data, so every read gives
 * back the caller's default.
 */
public class CloudDataRequesterInstance implements CloudDataRequester {

    @Override
    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }

    @Override
    public String getString(String string, String defVal) {
        return defVal;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return defaultValue;
    }
}
