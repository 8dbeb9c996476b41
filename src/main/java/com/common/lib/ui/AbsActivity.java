package com.common.lib.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.common.lib.appcompat.AbsAppContext;
import com.common.lib.broadcast.DataBroadcast;
import com.common.lib.broadcast.IBroadcast;

/**
 * Registers the activity for the actions its setBroadcastFilter adds from onCreate until
 * onDestroy; onReceive runs on the main thread.
 */
public abstract class AbsActivity extends AppCompatActivity implements DataBroadcast.DataBroadcasterListener, IBroadcast {

    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the subclass sets up its views, so setBroadcastFilter may only add
        // actions.
        IntentFilter filter = new IntentFilter();
        setBroadcastFilter(filter);
        AbsAppContext.getBroadcast().registerReceiver(this, filter);
    }

    @Override
    protected void onDestroy() {
        AbsAppContext.getBroadcast().unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * The view set as the whole content of the activity.
     */
    protected abstract View getContentView();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {

    }
}
