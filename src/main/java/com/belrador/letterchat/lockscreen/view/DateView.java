/*
 * Shows the lock-screen clock and a weekday-plus-date line. After inflation it finds its two text
 * children, gives the date line a thin sans-serif typeface from TypeFaceManager and a soft shadow,
 * and fills both from the system clock. Callers can refresh from the clock again or push
 * ready-made strings.
 */
package com.belrador.letterchat.lockscreen.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarix.lockscreen.sdk.LockScreenSDK;
import com.seltarix.lockscreen.util.ScreenUtil;
import com.belrador.letterchat.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * date view
 */

public class DateView extends LinearLayout {
    private TextView hourMinuteTextView;
    private TextView dayWeekMonthTextView;
    private String dayOfHourMin;

    /**
     * Only the XML constructor exists, so the view is built by layout inflation, which calls
     * onFinishInflate once the children are in place.
     */
    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        hourMinuteTextView = (TextView) findViewById(R.id.hour_minute);
        dayWeekMonthTextView = (TextView) findViewById(R.id.day_in_weak);

        Typeface typeface = TypeFaceManager.getInstance().getTypeface(TypeFaceManager.FONT_ROBOTO_THIN, Typeface.NORMAL);
        dayWeekMonthTextView.setTypeface(typeface);

        updateCurrentDate();

        float y = ScreenUtil.dpToPx(getContext(), 2);
        // Blur radius and y offset are both 2dp, in 0x26000000, a mostly transparent black.
        hourMinuteTextView.setShadowLayer(y, 0, y, 0x26000000);
        dayWeekMonthTextView.setShadowLayer(y, 0, y, 0x26000000);
    }

    public void updateCurrentDate(String dateTime, String dateDay) {
        hourMinuteTextView.setText(dateTime);
        dayWeekMonthTextView.setText(dateDay);
    }

    public void updateCurrentDate() {

        Calendar c = Calendar.getInstance();
        // The pattern follows the device's 12- or 24-hour setting on each call, so a changed
        // setting shows on the next refresh.
        boolean is24 = DateFormat.is24HourFormat(getContext());
        if (is24) {
            dayOfHourMin = getResources().getString(R.string.date_hour_minute);
        } else {
            dayOfHourMin = getResources().getString(R.string.date_hour_minute_12);
        }
        String dayOfMonth = getResources().getString(R.string.date_month_day);
        int weekDay = c.get(Calendar.DAY_OF_WEEK);
        Date d = new Date(c.getTimeInMillis());
        String hrMinFormatted = new SimpleDateFormat(dayOfHourMin).format(d);
        String monthFormatted = new SimpleDateFormat(dayOfMonth).format(d);
        // Any exception here is swallowed, so a week array shorter than seven leaves the time
        // updated but the date line unchanged.
        try {
            hourMinuteTextView.setText(hrMinFormatted);
            String[] weekDays = LockScreenSDK.getInstance().getStringArray(R.array.week);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the week array is read
            // Sunday first: Wednesday gives 4 and index 3.
            String dayFormatted = weekDays[weekDay - 1];
            dayWeekMonthTextView.setText(String.format("%1$s, %2$s", dayFormatted, monthFormatted));
        } catch (Exception e) {
        }
    }
}
