// Stand-in for MoPub's NativeErrorCode (not served on Maven Central).
package com.mopub.nativeads;

/**
 * Why a native ad request failed.
 */
public enum NativeErrorCode {
    EMPTY_AD_RESPONSE("no ad for an empty ad unit id"),
    NATIVE_RENDERER_CONFIGURATION_ERROR("no renderer registered before the request");

    private final String mMessage;

    NativeErrorCode(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
