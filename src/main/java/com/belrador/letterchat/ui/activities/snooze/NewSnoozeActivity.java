/*
 * Lets the user edit the preset snooze times kept in the shared CommonSetting. There is a number
 * of hours for "later", and an hour, minute and weekday for each of the tonight, tomorrow, weekend
 * and next-week rows. The localized label strings loaded in initBundleExtra also serve as the keys
 * under which each SnoozeItem is read and written, so initLayout and initItem rely on them being
 * set first. Each row is drawn by initItem, which saves defaults when nothing is stored yet;
 * picking a new value saves it and calls initItem again to redraw the row. The reset row rewrites
 * every preset and redraws all rows.
 */
package com.belrador.letterchat.ui.activities.snooze;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.common.lib.dialog.AlertDialog;
import com.common.lib.dialog.ListDialog;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.common.Const;
import com.belrador.letterchat.settings.CommonSetting;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NewSnoozeActivity extends BaseActivity {
    CommonSetting commonSetting;
    SnoozeTimeItemPickLayout
            laterView,
            laterTodayView,
            tomorrowView,
            weekEndView,
            nextWeekView,
            defaultView;
    /**
     * Filled from string resources in initBundleExtra. Besides being shown as row labels, each
     * value is the key passed to commonSetting.getSnoozeItem and setSnoozeItem, so a stored preset
     * is found only under the text the current locale's strings give.
     */
    public String
            LATER,
            TOMORROW,
            TONIGHT,
            WEEK_END,
            NEXT_WEEK;
    SnoozeItem
            later,                                  //稍后
            tonight,                                //今天晚上
            tomorrow,                               //明天
            weekend,                                //周末
            nextweek,                               //下周
            nextmonth,                              //下月
            pick;                                   //选择日期和时间
    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_snooze;
    }

    @Override
    protected void initBundleExtra() {
        TOMORROW = getString(R.string.time_tomorrow);
        LATER = getString(R.string.time_later);
        TONIGHT = getString(R.string.time_tonight);
        WEEK_END = getString(R.string.time_weekend);
        NEXT_WEEK = getString(R.string.time_next_week);
    }

    @Override
    protected void initTitle(NavBarView navbar) {
        setBackPressed();
        setTitle(getString(R.string.snooze_setting));
        navbar.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                return false;
            }
        });
    }

    @Override
    protected void findViewById() {
        laterView = findView(R.id.time_pick_later);
        laterTodayView = findViewById(R.id.time_pick_later_today);
        tomorrowView = findViewById(R.id.time_pick_tomorrow);
        weekEndView = findViewById(R.id.time_pick_weekend);
        nextWeekView = findViewById(R.id.time_pick_nextweek);
        defaultView = findView(R.id.time_pick_default);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Shared settings object from the application; every read and write of presets on this
        // screen goes through it.
        commonSetting = AppContext.getInstance().commonSetting;
        initLayout();
    }

    private void initLayout() {
        laterView.setLabel(LATER);
        laterView.setToggleResId(R.mipmap.remind_later, R.mipmap.remind_later);
        // The row text joins the value returned by commonSetting.getSnoozeItem() with the "hours
        // later" string.
        laterView.setContent(commonSetting.getSnoozeItem() + getString(R.string.hour_later));
        laterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ListDialog(NewSnoozeActivity.this, 0).setList(Const.HOUR_LATER).setConfirmClickListener(new ListDialog.OnClickListener() {
                    @Override
                    public void onClick(ListDialog listDialog, int index, String text) {
                        // List positions start at zero while hours start at one, so picking the
                        // third entry of Const.HOUR_LATER stores 3. The row then shows that
                        // entry's own text rather than text rebuilt from the number.
                        int hour = index + 1;
                        laterView.setContent(Const.HOUR_LATER[index]);
                        commonSetting.setSnoozeLater(hour);
                    }
                }).show();
            }
        });
        initItem(laterTodayView, TONIGHT);
        initItem(tomorrowView, TOMORROW);
        initItem(weekEndView, WEEK_END);
        initItem(nextWeekView, NEXT_WEEK);

        defaultView.setLabel(getString(R.string.reset_snooze));
        defaultView.setToggleResId(R.mipmap.icon_undo_black, R.mipmap.icon_undo_black);
        defaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog(NewSnoozeActivity.this)
                        .setContentText(getString(R.string.snooze_undo))
                        .setConfirmText(getString(R.string.reset))
                        .setCustomImage(R.mipmap.icon_reset)
                        .setCancelText(getString(R.string.others_CANCEL))
                        .setConfirmClickListener(new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(AlertDialog alertDialog) {
                                // Writes the same hour, minute and weekday numbers that initItem
                                // uses when nothing is stored, and sets "later" back to one hour.
                                commonSetting.setSnoozeItem(TONIGHT, new SnoozeItem(18, 0));
                                commonSetting.setSnoozeItem(TOMORROW, new SnoozeItem(8, 0));
                                commonSetting.setSnoozeItem(WEEK_END, new SnoozeItem(7, 8, 0));
                                commonSetting.setSnoozeItem(NEXT_WEEK, new SnoozeItem(2, 8, 0));
                                commonSetting.setSnoozeLater(1);
                                // Redrawing each row reads the presets back from storage and binds
                                // a fresh click handler, so the next picker opens at the reset
                                // values instead of the ones captured before.
                                initItem(laterTodayView, TONIGHT);
                                initItem(tomorrowView, TOMORROW);
                                initItem(weekEndView, WEEK_END);
                                initItem(nextWeekView, NEXT_WEEK);
                                laterView.setContent(commonSetting.getSnoozeItem() + getString(R.string.hour_later));
                            }
                        });
                dialog.changeAlertType(4);
                dialog.setCancelable(true);
                dialog.show();
            }
        });
    }

    /**
     * Shows one preset row for the given label and wires its click. It runs on first layout, after
     * a reset and after each time pick, and every call rereads the stored item and sets a new
     * click listener holding it.
     */
    private void initItem(final SnoozeTimeItemPickLayout layoutTime, final String label) {
        layoutTime.setLabel(label);
        SnoozeItem item = commonSetting.getSnoozeItem(label);
        // With nothing stored yet, the label picks a default that is saved at once, so later reads
        // find it. A label matching none of the four leaves a fresh SnoozeItem that is not saved.
        if (item == null) {
            item = new SnoozeItem();
            if (label.equals(TONIGHT)) {
                item.hour = 18;
                item.min = 0;
                commonSetting.setSnoozeItem(label, item);
            } else if (label.equals(TOMORROW)) {
                item.hour = 8;
                item.min = 0;
                commonSetting.setSnoozeItem(label, item);
            } else if (label.equals(WEEK_END)) {
                item.week = 7;
                item.hour = 8;
                item.min = 0;
                commonSetting.setSnoozeItem(label, item);
            } else if (label.equals(NEXT_WEEK)) {
                item.week = 2;
                item.hour = 8;
                item.min = 0;
                commonSetting.setSnoozeItem(label, item);
            }
        }
        // Captured for the click handler so the pickers open at the hour and minute the row shows
        // now.
        final SnoozeItem currentItem = item;
        layoutTime.setToggleResId(R.mipmap.remind_later, R.mipmap.remind_later);
        layoutTime.setContent(showTime(item, label));
        layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tonight and tomorrow go straight to the time picker with Calendar.SUNDAY (1) as
                // the weekday to store; weekend and next week first ask for a day.
                if (label.equals(TONIGHT)) {
                    showTimeWithOutCalendar(layoutTime, label, Calendar.SUNDAY, currentItem);
                } else if (label.equals(TOMORROW)) {
                    showTimeWithOutCalendar(layoutTime, label, Calendar.SUNDAY, currentItem);
                } else if (label.equals(WEEK_END)) {
                    chooseWeek(layoutTime, label, currentItem);
                } else if (label.equals(NEXT_WEEK)) {
                    chooseWeek(layoutTime, label, currentItem);
                }
            }
        });
    }

    /**
     * Asks for a weekday, then hands the chosen day on to the time picker as the number to store
     * in the preset.
     */
    private void chooseWeek(final SnoozeTimeItemPickLayout layout, final String label, final SnoozeItem item) {
        if (label.equals(WEEK_END)) {
            String[] weekDay = getResources().getStringArray(R.array.week);
            // Offers entries 4, 5, 6 and 0 of the week array, in that order. The chosen position
            // plus 5 becomes the stored weekday, so the second entry, weekDay[5], gives 6.
            final String[] weekEnd = new String[]{weekDay[4], weekDay[5], weekDay[6], weekDay[0]};
            new ListDialog(this, 0).setList(weekEnd).setConfirmClickListener(new ListDialog.OnClickListener() {
                @Override
                public void onClick(ListDialog listDialog, int index, String text) {
                    showTimeWithOutCalendar(layout, label, index + 5, item);
                }
            }).show();
        } else {
            String[] weekDay = getResources().getStringArray(R.array.week);
            new ListDialog(this, 0).setList(weekDay).setConfirmClickListener(new ListDialog.OnClickListener() {
                @Override
                public void onClick(ListDialog listDialog, int index, String text) {
                    // The position in the full week array plus one is stored, so the first entry
                    // gives 1.
                    showTimeWithOutCalendar(layout, label, index + 1, item);
                }
            }).show();
        }
    }


    /**
     * Opens a 24-hour time picker seeded from the preset's current hour and minute. Nothing is
     * saved if the dialog is dismissed without setting a time.
     */
    private void showTimeWithOutCalendar(final SnoozeTimeItemPickLayout layout, final String label, final int week, final SnoozeItem item) {
        Calendar.getInstance(getResources().getConfiguration().locale);

        TimePickerDialog dialogTime = new TimePickerDialog(this, TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The weekday comes from the caller, not from the old item. The new item replaces
                // the stored one under the label, and initItem then redraws the row from storage.
                SnoozeItem item = new SnoozeItem(week, hourOfDay, minute);
                commonSetting.setSnoozeItem(label, item);
                initItem(layout, label);
            }
        }, item.hour, item.min, true);
        dialogTime.show();
    }

    @SuppressLint("SimpleDateFormat")
    private String showTime(final SnoozeItem item, String label) {
        Locale locale = getResources().getConfiguration().locale;
        Calendar calendar = Calendar.getInstance(locale);
        // Setting DAY_OF_WEEK moves the date to that weekday within the calendar's current week,
        // whose first day follows the locale passed above.
        calendar.set(Calendar.DAY_OF_WEEK, item.week);
        calendar.set(Calendar.HOUR_OF_DAY, item.hour);
        calendar.set(Calendar.MINUTE, item.min);
        // Fallback pattern for a label matching none of the four.
        SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.today_cal_type), locale);
        if (label.equals(TONIGHT)) {
            formatter = new SimpleDateFormat(getString(R.string.today_cal_type), locale);
        } else if (label.equals(TOMORROW)) {
            formatter = new SimpleDateFormat(getString(R.string.today_cal_type), locale);
        } else if (label.equals(WEEK_END)) {
            formatter = new SimpleDateFormat(getString(R.string.weekend_cal_type), locale);
        } else if (label.equals(NEXT_WEEK)) {
            formatter = new SimpleDateFormat(getString(R.string.weekend_cal_type), locale);
        }
        return formatter.format(calendar.getTime());
    }
}
