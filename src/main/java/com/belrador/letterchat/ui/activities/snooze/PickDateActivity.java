/*
 * Lets the user pick a single date and time for a snooze and returns it to the caller as epoch
 * milliseconds. One Calendar field holds the choice, starting at the moment initData runs. The
 * date picker changes only year, month and day, the time picker changes only hour and minute, and
 * each refreshes its own row's text. The Save menu item accepts the value only if it is not
 * earlier than the current time, then finishes with RESULT_OK and the value under the "item"
 * extra.
 */
package com.belrador.letterchat.ui.activities.snooze;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PickDateActivity extends BaseActivity implements View.OnClickListener {
    TimePickerItemLayout mLayoutDay, mLayoutTime;
    /**
     * Holds the pending choice. Seconds and milliseconds stay those of the moment it was created,
     * so opening at 10:15:42 and picking 10:16 gives 10:16:42.
     */
    Calendar calendar;
    /**
     * Row labels passed to the item layouts, and also the keys calTime uses to choose a pattern.
     */
    public static final String
            DATE = "Date",
            TIME = "Time";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_pick_date;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navbar) {
        setBackPressed();
        setTitle(getString(R.string.pick_date_time));
        navbar.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
                // Item id 0 is the one handled in onOptionsItemSelected.
                menu.addItem(0, 0, getString(R.string.save_upper) ,true);
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        // The check runs against the clock at the moment Save is tapped, so a time
                        // chosen a minute ahead is refused if Save comes after it has passed. A
                        // value equal to now is accepted.
                        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                            ToastUtils.showLongToast(AppContext.getInstance(), getResources().getString(R.string.snooze_time_before_now));
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("item", calendar.getTimeInMillis());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void findViewById() {
        mLayoutDay = findView(R.id.activity_pick_date_day);
        mLayoutTime = findView(R.id.activity_pick_date_time);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        calendar = Calendar.getInstance();
        // Both rows start from the current time, formatted once as a date and once as a time.
        mLayoutDay.setContent(0, DATE, calTime(DATE, System.currentTimeMillis()));
        mLayoutTime.setContent(0, TIME, calTime(TIME, System.currentTimeMillis()));
        mLayoutTime.setTextPadding(DipPixUtil.dip2px(this, 17), 0, 0, 0);
        mLayoutDay.setTextPadding(DipPixUtil.dip2px(this, 17), 0, 0, 0);
        mLayoutTime.setPadding(0, DipPixUtil.dip2px(this, 7), 0, DipPixUtil.dip2px(this, 7));
        mLayoutDay.setPadding(0, DipPixUtil.dip2px(this, 7), 0, DipPixUtil.dip2px(this, 7));
        mLayoutTime.setOnClickListener(this);
        mLayoutDay.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.equals(mLayoutDay)) {

            DatePickerDialog dialogDate = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months start at 0, as Calendar's do, so the value passes straight
                    // in. The hour and minute already chosen are kept.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    mLayoutDay.setContent(0, DATE, calTime(DATE, calendar.getTimeInMillis()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialogDate.show();
        } else if (v.equals(mLayoutTime)) {

            TimePickerDialog dialogTime = new TimePickerDialog(this, TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Only hour and minute change; the date stays whatever was picked, or today.
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    mLayoutTime.setContent(0, TIME, calTime(TIME, calendar.getTimeInMillis()));
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            dialogTime.show();
        }
    }


    @SuppressLint("SimpleDateFormat")
    private String calTime(String label, long times) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(times);
        SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.today_cal_type));
        if (label.equals(DATE)) {
            formatter = new SimpleDateFormat(getString(R.string.day_cal_type));
        } else if (label.equals(TIME)) {
            formatter = new SimpleDateFormat(getString(R.string.today_cal_type));
        }
        return formatter.format(calendar.getTime());
    }
}
