package com.common.lib.appcompat;

import android.content.IntentFilter;
import android.os.Bundle;

import com.common.lib.broadcast.DataBroadcast;
import com.common.lib.broadcast.IBroadcast;

/**
 * Base of the app's long-lived managers. Each instance registers for the actions its
 * setBroadcastFilter adds, for as long as the process lives; onReceive runs on the main thread.
 * The AbsAppContext must exist before the first manager is created.
 */
public abstract class AbstractManager implements DataBroadcast.DataBroadcasterListener, IBroadcast {

    public AbstractManager() {
        IntentFilter filter = new IntentFilter();
        // Called before the subclass fields are set, so overrides may only add actions here.
        setBroadcastFilter(filter);
        if (filter.countActions() > 0) {
            AbsAppContext.getBroadcast().registerReceiver(this, filter);
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {

    }
}
