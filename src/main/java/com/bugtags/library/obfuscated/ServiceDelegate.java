/*
 * Routes service start commands to ServiceHandler objects, keeping one cached handler per type and
 * a current type that starts at 0. A type 9 command switches the current handler at any time.
 * Every other command is acted on only once ServiceConfig reports ready, and is dropped before
 * that. A switch deactivates the old handler and activates the new one, passing it the old one.
 */
package com.bugtags.library.obfuscated;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.SparseArray;

class ServiceDelegate {

    private Service service;
    private int currentType;
    private ServiceConfig serviceConfig;
    private ServiceHandler currentHandler;
    /**
     * Handler cache keyed by type; each handler is created once and reused across switches.
     */
    private final SparseArray<ServiceHandler> handlers = new SparseArray<>();

    ServiceDelegate(Service service) {
        this.service = service;
        this.serviceConfig = new ServiceConfig(service);
    }

    void onCreate() {

    }

    void onDestroy() {

    }

    void onConfigurationChanged(Configuration newConfig) {
        ServiceRefresher.refresh(service);

        if (serviceConfig.isReady()) {
            serviceConfig.onConfigurationChanged();
        }

        // The locale is stored in its toString form, for example "en_US".
        if (newConfig.locale != null) {
            LocaleStore.setLocale(newConfig.locale.toString());
        }
    }

    void onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return;
        }

        int startType = intent.getIntExtra("start_type", 0);

        Log2.d("onStartCommand type is: " + startType);

        if (startType == 9 && intent.hasExtra("invocation_event_type")) {
            // This runs before the readiness check, so the handler can change even while other
            // commands would be dropped. Without the event type extra, it is skipped.
            switchType(intent.getIntExtra("invocation_event_type", -1), intent.getBooleanExtra("invocation_event_start_type", false));
        }

        if (serviceConfig.isReady()) {
            if (startType == 100 && intent.getStringExtra("update_logo_url") != null) {
                serviceConfig.updateLogoUrl(intent.getStringExtra("update_logo_url"));
            }

            // All other commands are dropped until serviceConfig is ready. Until a type 9 command
            // chooses another handler, cases 1 to 5 use the handler for the current type.
            if (currentHandler == null) {
                currentHandler = getOrCreateHandler(currentType, serviceConfig, service);
            }
            switch (startType) {

                case 3:
                    // A reset goes through onReset, which may switch the current handler.
                    onReset();
                    break;

                case 2:
                    currentHandler.onPause();
                    break;

                case 1:
                    currentHandler.onResume();
                    break;

                case 4:
                    currentHandler.onWindowFocusGained();
                    break;

                case 5:
                    currentHandler.onWindowFocusLost();
                    break;

                case 6:
                    serviceConfig.setEnabled(true);
                    break;

                case 7:
                    serviceConfig.setEnabled(false);
                    break;

                case 8:
                    serviceConfig.addCapturePlusFile(intent.getStringExtra("capture_plus_file_path"));
                    break;

            }
        }
    }

    private void switchType(int type, boolean startType) {
        // The same type does nothing. For example, with current type 0 and type 2, handler 0 is
        // deactivated, handler 2 is activated with handler 0 and then resumed, unless startType is
        // true.
        if (type != currentType) {
            // Fetched before currentType changes, so the outgoing handler can still be
            // deactivated.
            ServiceHandler oldHandler = getOrCreateHandler(currentType, serviceConfig, service);
            currentType = type;
            currentHandler = getOrCreateHandler(currentType, serviceConfig, service);
            if (oldHandler != null) {
                oldHandler.deactivate();
            }
            currentHandler.activate(oldHandler);
            if (!startType) {
                currentHandler.onResume();
            }
        }
    }

    private void onReset() {
        currentHandler.onReset();
        // The handler returned by getNextHandler becomes current if it differs, and it is resumed
        // because startType is passed as false.
        ServiceHandler oldHandler = currentHandler.getNextHandler();
        if (oldHandler != currentHandler) {
            switchType(oldHandler.getType(), false);
        }
    }

    private ServiceHandler getOrCreateHandler(int type, ServiceConfig config, Service service) {

        ServiceHandler activityHandler = handlers.get(type);

        // Types other than 0, 1, 2 and 99 give null and nothing is cached, so each lookup for them
        // tries again.
        if (activityHandler == null) {
            switch (type) {

                case 0:
                    activityHandler = new DefaultServiceHandler(config, service);
                    break;

                case 1:
                    activityHandler = new InvocationServiceHandler(config, service);
                    break;

                case 2:
                    activityHandler = new IssueServiceHandler(config, service);
                    break;

                case 99:
                    activityHandler = new CaptureServiceHandler(config, service);
                    break;
            }

            if (activityHandler != null) {
                activityHandler.setType(type);
                handlers.put(type, activityHandler);
            }
        }

        return activityHandler;
    }
}
