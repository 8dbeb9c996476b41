/*
 * Returns up to a requested number of package names of recently foreground apps, in an
 * insertion-ordered set. The source depends on the platform: running tasks before Lollipop,
 * otherwise running app processes when RunningProcessUtil reports them usable, otherwise usage
 * events from the past hour. Any exception from the chosen source yields an empty set, so
 * getTopPackageLists never returns null. getTopPackageListsName turns that set into its string
 * form, or into "" when it is empty.
 */
package com.qihoo360.mobilesafe.core.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressLint("NewApi")
public class GetTopPackageListsUtil {
	private static final String TAG = GetTopPackageListsUtil.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
	 */
	public static final int USAGE_INTERVAL_TIME = 1000 * 60 * 60;
	private boolean mRunningAppProcessesEnable = true;
	private Context mContext = null;
	public GetTopPackageListsUtil(Context context){
		mContext = context.getApplicationContext();
		// Decided once here, so every later call uses the same source choice.
		mRunningAppProcessesEnable = RunningProcessUtil.isRunningAppProcessesEnable(mContext);
	}
	public String getTopPackageListsName(int maxPackageCount){
		LinkedHashSet<String> top5ApkList = getTopPackageLists(maxPackageCount);
		if (top5ApkList == null || top5ApkList.isEmpty()) {
			return "";
		}
		// AbstractCollection formatting, for example "[com.a, com.b]".
		return top5ApkList.toString();
	}

	public LinkedHashSet<String> getTopPackageLists(int maxPackageCount){
		LinkedHashSet<String> activityLists;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				activityLists = getRunningTasksTopPackage(maxPackageCount);
			} else {
				if (mRunningAppProcessesEnable){
					activityLists = getRunningAppProcessesTopPackage(maxPackageCount);
				}else {
					activityLists = getUsageStatsTopPackage(maxPackageCount);
				}
			}
		} catch (Exception e) {
			activityLists = new LinkedHashSet<>();
		}
		return activityLists;
	}

	/**
	 * 获取前N的应用
	 * */
	private LinkedHashSet<String> getRunningTasksTopPackage(int maxPackageCount) throws Exception {
		LinkedHashSet<String> taskList = new LinkedHashSet<>();
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<RunningTaskInfo> tasks;
		try {
			// The system caps the number of tasks at maxPackageCount, and the set drops repeated
			// packages, so fewer names can come back.
			tasks = am.getRunningTasks(maxPackageCount);
			if(null == tasks || tasks.isEmpty()) {
			    return taskList;
			}
		} catch (Exception e) {
			return taskList;
		}
		
		for (int i=0; i<tasks.size(); i++) {
			RunningTaskInfo mRunningTaskInfo = tasks.get(i);
			if (mRunningTaskInfo != null && mRunningTaskInfo.topActivity != null) {
				taskList.add(mRunningTaskInfo.topActivity.getPackageName());
			}
		}
		return taskList;
	}

	private LinkedHashSet<String> getRunningAppProcessesTopPackage(int maxPackageCount) throws Exception{
		final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		String pkg;
		LinkedHashSet<String> result = new LinkedHashSet<String>();
		List<RunningAppProcessInfo> pis = activityManager.getRunningAppProcesses();
		if (pis == null || pis.size() <= 0) {
			return result;
		}
		// Processes listed before the first foreground one are skipped. After it, every process is
		// added whatever its importance. Example: [background X, foreground Y, background Z] with
		// a limit of 5 gives [Y, Z].
		boolean searchForegound = false;
		for (RunningAppProcessInfo pi : pis) {
			if(pi.pkgList.length > 0) {
				// Only the first package of each process is used.
				pkg = pi.pkgList[0];
  
				if (isForegroundProccess(pi)) {
					searchForegound = true;
				}
				if (searchForegound) {
					result.add(pkg);
					// The check is ">=", so up to maxPackageCount names return, e.g. 5 for a
					// limit of 5.
					if (result.size() >= maxPackageCount) {
						break;
					}
				}
			}
		}
		return result;
	}

	private boolean isForegroundProccess(RunningAppProcessInfo processInfo) {
		return (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
	}

	private LinkedHashSet<String> getUsageStatsTopPackage(int maxPackageCount) throws Exception{
		String pkg;
		LinkedHashSet<String> result = new LinkedHashSet<String>();
		// "usagestats" is the string value of Context.USAGE_STATS_SERVICE.
		UsageStatsManager usageStatsManager = (UsageStatsManager) (mContext.getSystemService("usagestats"));
		long usageTime = System.currentTimeMillis();
		UsageEvents uEvents = usageStatsManager
				.queryEvents(usageTime - USAGE_INTERVAL_TIME, usageTime);
		if (uEvents != null) {
			// Keyed by timestamp, so two events in the same millisecond keep only the one read
			// last.
			SortedMap<Long, UsageEvents.Event> runningTask = new TreeMap<Long, UsageEvents.Event>();
			try {
				while (uEvents.hasNextEvent()) {
					UsageEvents.Event e = new UsageEvents.Event();
					uEvents.getNextEvent(e);
					runningTask.put(e.getTimeStamp(), e);
				}
			} catch (Exception e) {
			}
			if (!runningTask.isEmpty()) {
				try{
					// Walks newest first, skipping events until the newest MOVE_TO_FOREGROUND,
					// then adds each event's package. Example: t1 foreground A, t2 foreground B,
					// t3 background B gives [B, A], because t3 is skipped.
					Set<Long> keys = new TreeMap<Long, UsageEvents.Event>(runningTask).descendingKeySet();
					boolean searchForeground = false;
					for (Iterator<Long> it = keys.iterator(); it.hasNext();) {
						long item = it.next();
						UsageEvents.Event event = runningTask.get(item);
						if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
							searchForeground = true;
						}
						if (searchForeground) {
							pkg = event.getPackageName();
							result.add(pkg);
							if (result.size() >= maxPackageCount) {
								break;
							}
						}
					}
				}catch (Exception e){
				}
			}
		}
		return result;
	}

}
