/*
 * Starts a background service from the host application and then sends it commands as service
 * intents, where the "start_type" extra selects the command: 100 for a logo URL, 9 for an
 * invocation event and 8 for a captured file. onStart must run first. It fills the static service
 * class, API key and package name that the static helpers read, and it creates the
 * ComponentManager that receives the capture, event and activity callbacks. When capture-plus is
 * enabled, a CapturePlusMonitor reports new files back through onCapturePlusFile.
 */
package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.IOException;

public class BugtagsCore implements PlatformLifecycle, ScreenshotCapturer.ScreenshotListener, ScreenshotCapturer.ScreenshotObserver, CapturePlusMonitor.CapturePlusListener {

    private FeatureConfig features;

    private BugtagsConfiguration platformConfiguration;

    /**
     * Depends on packageName, which onStart sets.
     */
    private static SecureStorage storage;

    /**
     * These are static so the static helpers can read them without an instance. All three are set
     * in onStart and are null before it runs.
     */
    private static String apiKey;
    private static String packageName;
    private static Class serviceClass;

    private ComponentManager componentManager;
    private CapturePlusMonitor capturePlusMonitor;

    public BugtagsCore(FeatureConfig features) {
        this.features = features;
    }

    public void onStart(BugtagsConfiguration config) {
        Log2.d(config);
        platformConfiguration = config;
        serviceClass = platformConfiguration.getServiceClass();
        apiKey = platformConfiguration.getApiKey();
        packageName = platformConfiguration.getApplication().getPackageName();

        componentManager = new ComponentManager();
        componentManager.setConfiguration(platformConfiguration);

        // start the background service
        Intent intent = new Intent(config.getApplication(), serviceClass);
        config.getApplication().startService(intent);

        // The monitor is created only when the feature flag is on, so capturePlusMonitor stays
        // null otherwise.
        if (features.isEnableCapturePlus()) {
            capturePlusMonitor = new CapturePlusMonitor();
            capturePlusMonitor.setListener(this);
            capturePlusMonitor.setContentResolver(config.getApplication().getContentResolver());
            capturePlusMonitor.onStart();
        }

    }

    public static String getApiKey() {
        return apiKey;
    }

    public static Class getServiceClass() {
        return serviceClass;
    }

    public static SecureStorage getStorage() {
        if (storage == null) {
            // If creation throws, the error is printed and null is returned; storage is still
            // null, so the next call tries again. The user hash is fixed at 1, so every call
            // shares one folder.
            try {
                storage = SecureStorage.create(packageName, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return storage;
    }

    public void updateLogoUrl(String url) {
        // Before onStart there is no configuration, so the update is dropped; unlike
        // setInvokeEvent, nothing is logged.
        Application application = platformConfiguration != null ? platformConfiguration.getApplication() : null;
        if (application != null) {
            Intent intent = new Intent(application, serviceClass);
            intent.putExtra("start_type", 100);
            intent.putExtra("update_logo_url", url);
            platformConfiguration.getApplication().startService(intent);
        }
    }

    public void setInvokeEvent(int event, boolean startType) {
        Context context = platformConfiguration != null ? platformConfiguration.getApplication() : null;
        if (context != null) {
            Intent intent = new Intent(context, serviceClass);
            intent.putExtra("start_type", 9);
            intent.putExtra("invocation_event_type", event);
            intent.putExtra("invocation_event_start_type", startType);
            context.startService(intent);
        } else {
            Log2.e(String.format("BUGTAGS: Bugtags.%s invoke failed, please invoke Bugtags.start before it", "setInvokeEvent"));
        }
    }

    /**
     * Relies on the serviceClass that onStart sets; the caller chooses the start_type.
     */
    public static void startServiceWithType(Context context, int startType) {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra("start_type", startType);
        context.startService(intent);
    }

    @Override
    public void onEvent(EventBus.Event2 e) {
        // This and the other forwarders use componentManager without a null check, so they must
        // follow onStart.
        componentManager.onEvent(e);
    }

    @Override
    public void onCaptureStart(ScreenshotCapturer source) {
        componentManager.onCaptureStart(source);
    }

    @Override
    public void onCaptureFinish(ScreenshotCapturer source) {
        componentManager.onCaptureFinish(source);
    }

    @Override
    public void onCaptureCancel(ScreenshotCapturer source) {
        componentManager.onCaptureCancel(source);
    }

    @Override
    public void onCapturePlusFile(String path) {
        // The path goes to the service only on API 14 or later, while the app is in the foreground
        // and the configuration mode is 2; otherwise it is dropped. ForegroundTracker relies on
        // lifecycle callbacks added in API 14.
        if (Build.VERSION.SDK_INT >= 14) {
            Log2.d("is foreground:", ForegroundTracker.get2().isForeground(), path);
            if (ForegroundTracker.get2().isForeground() && platformConfiguration.getMode() == 2) {
                Context context = platformConfiguration.getApplication();
                if (context != null) {
                    Log2.d("send command");
                    Intent intent = new Intent(context, serviceClass);
                    intent.putExtra("start_type", 8);
                    intent.putExtra("capture_plus_file_path", path);
                    context.startService(intent);
                }
            }
        }
    }

    public void onActivityResumed(Activity a) {
        componentManager.onActivityResumed(a);
    }

    public Activity getCurrentActivity() {
        // Returns null before onStart instead of failing.
        return componentManager != null ? componentManager.getCurrentActivity() : null;
    }

    public void onActivityPaused(Activity a) {
        componentManager.onActivityPaused(a);
    }
}
