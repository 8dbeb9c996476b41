/*
 * Records when each key was last stored. Timestamps go in a static in-memory map and, for Disk
 * periods, also in SharedPreferences. initialize sets up the preferences file; until it runs, only
 * memory is used.
 */
package vic.common.network.period;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

public class AgePeriodManager {
	
	private static HashMap<String, Long> cache = new HashMap<String, Long>();
	private static SharedPreferences sp;
	
	public static void initialize(Context context, String cacheFileName) {
		cache.clear();		
		if(!TextUtils.isEmpty(cacheFileName)) {
			sp = context.getSharedPreferences(cacheFileName, Context.MODE_PRIVATE);		
		}
	}
	
	public static void putAge(String key, AgePeriod ap) {
		long timestamp = System.currentTimeMillis();
		cache.put(key, timestamp);
		if(ap.type == AgePeriod.PeriodType.Disk && sp != null){
			SharedPreferences.Editor ed = sp.edit();
			ed.putLong(key, timestamp).commit();
		}
	}
	
	/**
	 * Looks in memory first, then in preferences, and copies a non-zero hit from preferences into
	 * memory; returns 0 when no timestamp exists.
	 */
	public static long getAgeTimestamp(String url) {
		long timestamp = 0;
		if(cache.containsKey(url)){
			timestamp = cache.get(url);
		}else if(sp != null){
			timestamp= sp.getLong(url, 0);
			if(timestamp != 0){
				cache.put(url, timestamp);
			}
		}
		return timestamp;
	}

}
