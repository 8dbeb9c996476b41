/*
 * Tracks whether the app is in the foreground using activity lifecycle callbacks, and notifies
 * weakly held listeners on each change. init registers one shared instance with the Application,
 * and get2 returns it afterward. A resume marks the app foreground at once. A pause schedules a
 * check 2 seconds later on the main thread, and a later resume cancels it, so moving between
 * activities does not report background. A stop of the most recently resumed activity reports
 * background immediately, and configuration changes are ignored both ways.
 */
package com.bugtags.library.obfuscated;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(14)
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    public interface Subscription {
    }

    /**
     * Callbacks are registered only on the first call; later calls return the existing instance
     * and ignore their argument.
     */
    public static ForegroundTracker init(Application application) {
        if (instance == null) {
            instance = new ForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundTracker get2() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - first invocation must use parameterised init/get");
        }
        return instance;
    }

    public static final String TAG = ForegroundTracker.class.getName();

    private static ForegroundTracker instance;
    private ListenerRegistry listenerRegistry = new ListenerRegistry();
    private boolean foreground;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only the latest pending check is kept, and removeCallbacks cancels only that one. An earlier
     * check can still run, but notifyBackgroundIfNeeded ignores any activity other than the last
     * resumed one.
     */
    private Runnable backgroundCheck;
    /**
     * The last resumed activity, held weakly so the tracker keeps no activity alive; background is
     * reported only for this activity.
     */
    private WeakReference<Activity> activityRef;

    private static ListenerAction onForegroundAction = new ListenerAction() {
        @Override
        public void dispatch(ForegroundListener listener) {
            listener.onForeground();
        }
    };

    private static ListenerAction onBackgroundAction = new ListenerAction() {
        @Override
        public void dispatch(ForegroundListener listener) {
            listener.onBackground();
        }
    };

    public boolean isForeground() {
        return foreground;
    }

    public Subscription addListener(ForegroundListener listener) {
        return listenerRegistry.register(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log2.d(activity);
        activityRef = new WeakReference<>(activity);
        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }

        // A resume during a configuration change, or while already in the foreground, only logs.
        // Listeners get onForeground once for each switch from background to foreground.
        if (!foreground && activity != null && !activity.isChangingConfigurations()) {
            foreground = true;
            Log2.d(TAG, "became foreground");
            listenerRegistry.dispatch(onForegroundAction);

        } else {
            Log2.d(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        Log2.d(activity);
        if (!activity.isChangingConfigurations()) {
            final WeakReference<Activity> ref = new WeakReference<>(activity);

            backgroundCheck = new Runnable() {
                @Override
                public void run() {
                    notifyBackgroundIfNeeded(ref.get());
                }
            };
            // The 2000 ms delay lets the next activity resume first, and that resume removes this
            // check.
            handler.postDelayed(backgroundCheck, 2000);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log2.d(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log2.d(activity);
        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }
        // A stop does not wait: if the stopped activity is the last resumed one, background is
        // reported now.
        notifyBackgroundIfNeeded(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void notifyBackgroundIfNeeded(Activity activity) {

        if (foreground) {
            Log2.d(activity);
            Log2.d(activityRef.get());
            // The comparison is by identity. For example, if A resumes, then B resumes, then A
            // stops, A differs from activityRef, so nothing changes.
            if (activity == activityRef.get() && activity != null && !activity.isChangingConfigurations()) {
                foreground = false;
                Log2.d(TAG, "went background");
                listenerRegistry.dispatch(onBackgroundAction);
            } else {
                Log2.d(TAG, "still foreground");
            }
        } else {
            Log2.d(TAG, "still background");
        }
    }

    interface ListenerAction {
        void dispatch(ForegroundListener listener);
    }

    static class ListenerRegistry {
        /**
         * The copy-on-write list lets dispatch iterate over a snapshot while listeners are added
         * or removed. Because references are weak, a listener held nowhere else is dropped and
         * removed at the next dispatch.
         */
        private List<WeakReference<ForegroundListener>> listeners = new CopyOnWriteArrayList<>();

        private ListenerRegistry() {
        }

        public Subscription register(ForegroundListener listener) {
            final WeakReference<ForegroundListener> ref = new WeakReference<ForegroundListener>(listener);
            listeners.add(ref);
            // The returned Subscription has no members and keeps no link to the registration.
            return new Subscription() {
            };
        }

        public void dispatch(ListenerAction action) {
            Iterator<WeakReference<ForegroundListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                try {
                    WeakReference<ForegroundListener> ref = iterator.next();
                    ForegroundListener listener = ref.get();
                    if (listener != null) {
                        action.dispatch(listener);
                    } else {
                        // the copy-on-write iterator does not support remove()
                        listeners.remove(ref);
                    }
                } catch (Exception ex) {
                    // An exception from one listener is logged, and the loop goes on to the
                    // remaining listeners.
                    Log2.f(TAG, "Listener threw exception!", ex);
                }
            }
        }
    }
}
