// Stand-in for Fabric's Fabric (not served on Maven Central).
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the kits the app registered; a kit's getInstance looks itself up here.
 */
public class Fabric {
    private static volatile Fabric sSingleton;

    private final Map<Class<? extends Kit>, Kit> mKits = new HashMap<>();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (sSingleton == null) {
                Fabric fabric = new Fabric();
                for (Kit kit : kits) {
                    fabric.mKits.put(kit.getClass(), kit);
                }
                sSingleton = fabric;
            }
            return sSingleton;
        }
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        Fabric fabric = sSingleton;
        if (fabric == null) {
            throw new IllegalStateException("Fabric.with was not called");
        }
        return type.cast(fabric.mKits.get(type));
    }
}
