/*
 * Builds the two clock strings for the lock screen. The first is the time, formatted with a 12- or
 * 24-hour pattern that follows the device setting; the second is the weekday followed by the month
 * and day.
 */
package com.seltarix.lockscreen.systemobserver;

import android.content.Context;
import android.text.format.DateFormat;

import com.seltarix.lockscreen.R;
import com.seltarix.lockscreen.sdk.LockScreenSDK;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class SystemStatusUtil {

	private static final String TAG = "SystemStatusUtil";
	private static final boolean DEBUG = false;

	/**
	 * Returns {time, "weekday,monthDay"}. Any exception stops the work, and the slots not yet
	 * filled stay as empty strings, so callers always get a two-element array.
	 */
	public static String[] getTimeStr(Context context) {
		String[] timeStrArray = new String[] { "", "" };

		try {
			Calendar cal = Calendar.getInstance();

			String hourMin = "";

			// The hour format follows the system 24-hour setting, and each case uses its own
			// pattern resource.
			boolean is24h = DateFormat.is24HourFormat(context);
			if (is24h) {
				hourMin = context.getResources().getString(R.string.date_hour_minute);
			} else {
				hourMin = context.getResources().getString(R.string.date_hour_minute_12);
			}
			Date date = new Date(cal.getTimeInMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat(hourMin);
			String hm = dateFormat.format(date);
			timeStrArray[0] = hm;

			String dayMonth = context.getResources().getString(R.string.date_month_day);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dayMonth);
			String md = simpleDateFormat.format(date);

			int week = cal.get(Calendar.DAY_OF_WEEK);
			String[] array = LockScreenSDK.getInstance().getStringArray(R.array.week);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Wednesday gives 4 and reads
			// array[3]. The week array therefore needs seven entries starting from Sunday.
			String weekStr = array[week - 1];
			timeStrArray[1] = String.format("%1$s,%2$s", weekStr, md);
		} catch (Exception e) {
		}

		return timeStrArray;
	}
}
