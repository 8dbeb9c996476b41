package com.common.lib.broadcast;

import android.content.IntentFilter;

/**
 * Implemented by anything that registers with DataBroadcast: it adds the actions it wants to the
 * filter before registration.
 */
public interface IBroadcast {

    /**
     * Subclasses call super first, then add their own actions.
     */
    public void setBroadcastFilter(IntentFilter filter);

}
