package com.common.lib.appcompat;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.common.lib.broadcast.DataBroadcast;
import com.common.lib.common.INotifyAction;
import com.common.lib.common.INotifyType;
import com.common.lib.common.NetworkState;
import com.common.lib.receiver.NetWorkChangeReceiver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide context of the app. Must be created on the main thread. The constructor runs
 * onSetting, onDB and initialize in that order on the calling thread, so their results are ready
 * when it returns. asyncInitialize then runs first on the work thread, once the main thread's next
 * message shows that the subclass instance has been stored. When it
 * returns, initializeComplete is set on the main thread and ACTION_APP_INITIALIZE_COMPLETE is
 * broadcast.
 */
public abstract class AbsAppContext extends ContextWrapper {

    private static final String TAG = AbsAppContext.class.getSimpleName();

    /**
     * Connection type, read once here and then kept current by NetWorkChangeReceiver.
     */
    public static NetworkState networkState;

    private static DataBroadcast mBroadcast;

    /**
     * Runs on the main thread.
     */
    public Handler handler;

    /**
     * Runs on the single work thread, one task at a time in posting order; asyncInitialize is its
     * first task.
     */
    public Handler workHandler;

    /**
     * Set on the main thread once asyncInitialize has returned, just before the broadcast.
     */
    public boolean initializeComplete = false;

    /**
     * True while the app is being launched; the launch screen clears it.
     */
    public boolean launch = true;

    public AbsAppContext(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
        HandlerThread workThread = new HandlerThread(TAG + "-work");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        mBroadcast = new DataBroadcast(this);
        networkState = new NetworkState(NetworkState.getConnectivityState(this));
        // The receiver instance stays registered for the life of the process, so its debounce sees
        // every change.
        registerReceiver(new NetWorkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        long time = System.currentTimeMillis();
        onSetting();
        log("onSetting", time);

        time = System.currentTimeMillis();
        onDB();
        log("onDB", time);

        time = System.currentTimeMillis();
        initialize();
        log("initialize", time);

        // First in the work queue, so work posted later waits for it; it starts once the main
        // thread's next message shows that the subclass instance has been stored.
        final CountDownLatch stored = new CountDownLatch(1);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // the timeout covers a main queue dropped before its next message ran
                    stored.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                long time = System.currentTimeMillis();
                asyncInitialize();
                log("asyncInitialize", time);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initializeComplete = true;
                        getBroadcast().sendBroadcast(INotifyAction.ACTION_APP_INITIALIZE_COMPLETE,
                                INotifyType.TYPE_NORMAL);
                    }
                });
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                stored.countDown();
            }
        });
    }

    /**
     * Created by the constructor; null before any AbsAppContext exists.
     */
    public static DataBroadcast getBroadcast() {
        return mBroadcast;
    }

    /**
     * Opens the settings files. Runs first, on the creating thread.
     */
    public abstract void onSetting();

    /**
     * Opens the database. Runs after onSetting, on the creating thread.
     */
    public abstract void onDB();

    /**
     * Work that must be done before the constructor returns. Runs after onDB.
     */
    public abstract void initialize();

    /**
     * Work done on the work thread after the constructor has returned.
     */
    public abstract void asyncInitialize();

    /**
     * Whether the time of each start step is logged.
     */
    protected boolean showLog() {
        return false;
    }

    private void log(String step, long start) {
        if (showLog()) {
            Log.i(TAG, step + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
