// Stand-in for Google Play services' GoogleApiClient (not served on Maven Central).
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the APIs and options it was built with. Connecting always succeeds, since the stand-in is
 * the Play services here.
 */
public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    private final Context mContext;
    private final Map<Api<?>, Object> mApis;
    private boolean mConnected;

    private GoogleApiClient(Context context, Map<Api<?>, Object> apis) {
        mContext = context;
        mApis = apis;
    }

    public Context getContext() {
        return mContext;
    }

    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) mApis.get(api);
    }

    public ConnectionResult blockingConnect() {
        mConnected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * The stand-in remembers no account between sign-ins, so there is nothing to clear.
     */
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        if (!mConnected) {
            return new PendingResult<>(new Status(Status.SIGN_IN_REQUIRED));
        }
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    public static final class Builder {
        private final Context mContext;
        private final Map<Api<?>, Object> mApis = new HashMap<>();

        public Builder(Context context) {
            mContext = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, new HashMap<>(mApis));
        }
    }
}
