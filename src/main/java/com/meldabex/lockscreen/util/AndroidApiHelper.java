/*
 * Wraps platform queries about the keyguard, activity resolution, component access and recently
 * used apps, some of them through reflection on methods looked up by name. Reflected Method
 * objects are cached in sMethods keyed by name alone, so the first successful lookup for a name is
 * returned whatever class is passed later. getBestActivity tries normal resolution and falls back
 * to the package manager's last chosen activity. getLastUsedActivity reads recent tasks before
 * Lollipop and usage events from Lollipop on. Exceptions are swallowed and a default (false, null
 * or the caller's value) is returned instead.
 */
package com.meldabex.lockscreen.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.os.ServiceManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Android API Helper, a wrapper for common functions,
 * some of them reached through reflection.
 */
public class AndroidApiHelper {
    private static final String TAG = "X";
    private static final boolean DEBUG = false;

    // Reflected methods cached by method name
    private static final Map<String, MethodInfo> sMethods = new HashMap();

    private static class MethodInfo {
        Method method;
    }

    private static Method getMethod(Class<?> cls, final String methodName,
                                    final Class<?>... argClasses) {
        // A failed lookup throws inside the try, so null is returned and nothing is cached, and
        // the next call tries the lookup again.
        try {
            MethodInfo info;
            synchronized(sMethods) {
                // The key is the name only, so same-named methods of different classes, or
                // overloads, would share one entry.
                info = sMethods.get(methodName);
                if (info == null) {
                    Method method = cls.getMethod(methodName, argClasses);
                    info = new MethodInfo();
                    info.method = method;

                    sMethods.put(methodName, info);
                }
            }
            return info.method;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isKeyguardLocked(Context context, boolean dft) {
        KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        // If the reflected method cannot be found or the call fails, the caller's dft value is
        // returned.
        Method m = getMethod(KeyguardManager.class, "isKeyguardLocked");
        if (null != m) {
            try {
                // The cast unboxes the Object that invoke returns.
                boolean result = (boolean) m.invoke(km);
                return result;
            } catch (Exception e) {
            }
        }

        return dft;
    }

    private static ComponentName getLastChoosenActivity(Context context, Intent intent) {
        try {
            // Looks the method up on the IPackageManager interface; a null result makes the
            // fallback return null.
            Method m = getMethod(IPackageManager.class, "getLastChosenActivity", Intent.class, String.class, int.class);
            if (null == m)
                return null;

            // Binds to the "package" system service through ServiceManager rather than through the
            // Context's PackageManager.
            IPackageManager pm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
            // Passes a null resolved type, and MATCH_DEFAULT_ONLY fills the int parameter of the
            // reflected signature.
            final ResolveInfo rInfo = (ResolveInfo) m.invoke(pm, intent, (String)null, PackageManager.MATCH_DEFAULT_ONLY);
            if (null != rInfo && null != rInfo.activityInfo) {
                final ActivityInfo aInfo = rInfo.activityInfo;
                return new ComponentName(aInfo.packageName, aInfo.name);
            }
        } catch (Exception e) {
        }

        return null;
    }

    public static ComponentName getBestActivity(Context context, Intent intent) {
        try {
            ComponentName comp = null;
            // MATCH_DEFAULT_ONLY limits resolution to activities that accept the default category.
            final ResolveInfo rInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (null != rInfo && null != rInfo.activityInfo) {
                final ActivityInfo aInfo = rInfo.activityInfo;
                // A resolution in the "android" package is not returned; the last chosen activity
                // for the intent is tried instead.
                if (!"android".equals(aInfo.packageName)) {
                    return new ComponentName(aInfo.packageName, aInfo.name);
                }
            }
            comp = getLastChoosenActivity(context, intent);
            return comp;
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean checkComponentPermission(Context context, final ComponentName comp) {
        boolean result = false;
        try {
            // Flag 0 asks for no extra metadata; an unknown component throws, and the result stays
            // false.
            ActivityInfo aInfo = context.getPackageManager().getActivityInfo(comp, 0);
            // The activity must be exported, and if it declares a permission, this process must
            // hold it; an exported activity with no permission passes.
            if (aInfo.exported) {
                if (!TextUtils.isEmpty(aInfo.permission)) {
                    // Checks the permission against this process's own pid and uid.
                    if (context.checkPermission(aInfo.permission, Process.myPid(), Process.myUid()) ==
                            PackageManager.PERMISSION_GRANTED) {
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static boolean isComponentExported(Context context, ComponentName comp) {
        boolean result = false;
        try {
            ActivityInfo aInfo = context.getPackageManager().getActivityInfo(comp, 0);
            // A failed lookup leaves false, the same answer as a non-exported activity.
            result = aInfo.exported;
        } catch (Exception e) {
        }

        return result;
    }

    public static ComponentName getLastUsedActivity(Context context, final Set<String> exclPackages, final Set<ComponentName> exclComps) {
        ComponentName comp = null;
        try {
            // The returned PackageManager is not used.
            context.getPackageManager();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                // Up to five recent tasks with flags 0. The first task whose base component's
                // package is not excluded wins; exclComps is not consulted on this path.
                List<ActivityManager.RecentTaskInfo> recents = am.getRecentTasks(5, 0);
                if (null != recents) {
                    for (ActivityManager.RecentTaskInfo recent : recents) {
                        Intent baseIntent = recent.baseIntent;
                        if (null != baseIntent) {
                            ComponentName baseComp = baseIntent.getComponent();
                            if (null != baseComp) {
                                String pkg = baseComp.getPackageName();
                                if (!exclPackages.contains(pkg)) {
                                    comp = baseIntent.getComponent();
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                final AppOpsManager opsMgr = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
                // Usage events are read only when app ops allow this app usage-stats access;
                // otherwise comp stays null.
                if (opsMgr.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(),
                        context.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                    final UsageStatsManager usage = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
                    final long now = System.currentTimeMillis();
                    long begTime = now;
                    // Walk back over the last day in overlapping one-minute windows
                    while ((now - begTime) < 24 * 60 * 60 * 1000L && null == comp) {
                        // Each pass queries [begTime − 60s, begTime] and then steps back 30
                        // seconds, so neighbouring windows overlap by half. The first query covers
                        // now − 60s to now, the second now − 90s to now − 30s. At most 2880 passes
                        // cover the day.
                        UsageEvents events = usage.queryEvents(begTime - 60 * 1000L, begTime);
                        begTime -= 30 * 1000L;
                        // One Event object is reused, and each getNextEvent call overwrites it.
                        UsageEvents.Event event = new UsageEvents.Event();

                        while (events.hasNextEvent()) {
                            events.getNextEvent(event);
                            // Within one window, comp keeps being overwritten, so the last
                            // matching foreground event read is kept.
                            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND &&
                                    !exclPackages.contains(event.getPackageName())) {
                                final ComponentName c = new ComponentName(event.getPackageName(), event.getClassName());
                                if (!exclComps.contains(c)) {
                                    comp = c;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // A null result from any path, including a swallowed exception, ends here as null.
        if (!validComp(comp))
            return null;
        return comp;
    }

    public static boolean validComp(ComponentName comp) {
        // A component missing its class or package name counts as invalid.
        if (null == comp || null == comp.getClassName() || null == comp.getPackageName())
            return false;
        else
            return true;
    }
}
