/*
 * Shows a list of snooze times for one mail thread or message and applies the chosen time through
 * a SnoozeAction with an undo bar. The caller sets the target with setMsgId or setThreadId, and
 * may also call setCancel and setShowShadow; createView reads isShowShadow, so that setter must
 * run first. init loads the localized labels and calls initTime, which relies on the views bound
 * in createView. Preset times come from SnoozeItem entries kept in CommonSetting, with defaults
 * written back on first use, and rows whose time has already passed are left out. Returning from
 * the settings screen rebuilds the list, and returning from the date picker snoozes to the picked
 * time.
 */
package com.belrador.letterchat.ui.activities.snooze;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.setting.SharePreferenceUtil;
import com.common.lib.ui.BaseFragment;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.settings.CommonSetting;
import com.belrador.letterchat.ui.activities.thread.actions.IAction;
import com.belrador.letterchat.ui.activities.thread.actions.SnoozeAction;
import com.belrador.letterchat.ui.views.undo.UndoBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SnoozeFragment extends BaseFragment implements View.OnClickListener {

    LinearLayout mLayoutPick;
    RelativeLayout mLayoutContainer;
    Button mBtnDismiss;
    TextView mTvCancelTime;
    TextView mTvTitle;
    ImageView imgSetting;
    /**
     * When true, initTime switches to edit mode: the title changes, a cancel-snooze row appears
     * showing the current snooze time, and the dismiss button reads as cancel.
     */
    boolean isCancel;
    Calendar calendar = Calendar.getInstance();
    CommonSetting commonSetting;
    String cmToken;
    String msgId;
    String threadId;
    String folder;
    /**
     * Values of the TYPE extra that SnoozeManager puts on the intent for SnoozeShowActivity,
     * telling whether the ID extra is a message id or a thread id.
     */
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_THREAD = 1;
    public String TONIGHT;
    public String TOMORROW;
    public String WEEK_END;
    public String NEXT_WEEK;
    /**
     * Label compared in addTimeView and its click handler; a row with this label gets the add icon
     * and opens NewSnoozeActivity.
     */
    public final String ADD = "Customize";
    public String LATER;
    public String PICK_DATE;

    long tonight;
    long later;
    long nextmonth;
    long pick;
    long tomorrow;
    long weekend;
    long nextweek;
    int type;
    /**
     * True when the fragment is an overlay inside another screen: the background is dimmed, and
     * closing removes only the fragment. False means it fills its own activity, so closing
     * finishes that activity instead.
     */
    boolean isShowShadow = true;

    private SharePreferenceUtil mSharePreferenceUtil;


    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_choose_time;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        mLayoutPick = (LinearLayout) parentView.findViewById(R.id.layout_time_picker);
        mLayoutContainer = (RelativeLayout) parentView.findViewById(R.id.layout_container);
        // Taps on the area around the list land on the container and close the picker.
        mLayoutContainer.setOnClickListener(this);
        mBtnDismiss = (Button) parentView.findViewById(R.id.activity_snooze_show_later);
        mTvCancelTime = (TextView) parentView.findViewById(R.id.cancel_content);
        mTvCancelTime.setOnClickListener(this);
        mTvTitle = (TextView) parentView.findViewById(R.id.tv_title);
        mBtnDismiss.setOnClickListener(this);
        imgSetting = (ImageView) findView(parentView, R.id.snooze_setting);
        imgSetting.setOnClickListener(this);
        if (isShowShadow) {
            mLayoutContainer.setBackgroundColor(getResources().getColor(R.color.color_b4));
        } else {
            mLayoutContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(mLayoutContainer)) {
            removeFragment(this);
        } else if (view.equals(mTvCancelTime)) {
            AnalyticsManager.getInstance().postEvent("snoozed.cancel_snoozed", 1);
            // A snooze time of 0 clears the snooze, since SnoozeManager treats 0 as not snoozed.
            // The mailbox is looked up from the stored cmToken, so one of the target setters must
            // have run first.
            SnoozeAction action = new SnoozeAction(AccountCenter.getInstance().getAccountByCMToken(cmToken).mailbox, threadId, folder, 0L);
            triggerAction(action, getString(R.string.undo_snooze));
            AnalyticsManager.getInstance().postEvent("snooze.cancel_snoozed", 1);
            removeFragment(this);
        } else if (view.equals(mBtnDismiss)) {
            // In overlay mode only the fragment goes away; in full-screen mode the hosting
            // activity is closed.
            if (isShowShadow) {
                removeFragment(this);
            } else {
                getActivity().finish();
            }
        } else if (view.equals(imgSetting)) {
            AnalyticsManager.getInstance().postEvent("snooze.snooze_setting", 1);
            Intent intent = new Intent(getActivity(), NewSnoozeActivity.class);
            // Request 1001 makes onActivityResult rebuild the list, because the stored presets may
            // have changed.
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Runs doInMem at once, then shows an undo bar 52 dp above the bottom. doReal runs only when
     * the bar hides, and Undo calls undo and logs the bar message as the undo source. A null
     * action does nothing.
     */
    private void triggerAction(final IAction action, final String undoMsg) {
        if (null != action) {
            action.doInMem();
            UndoBar undoBar = new UndoBar
                    .Builder(getActivity())
                    .setMessage(undoMsg)
                    .setAlignParentBottom(true)
                    .setListener(new UndoBar.Listener() {
                        @Override
                        public void onHide() {
                            action.doReal();
                        }

                        @Override
                        public void onUndo(Parcelable token) {
                            action.undo();
                            AnalyticsManager.getInstance().postEvent("Undo.undo_source", undoMsg);
                        }
                    })
                    .setDistanceFromBottom(DipPixUtil.dip2px(getActivity(), 52.0f))
                    .create();
            undoBar.show();
        }
    }


    @Override
    public void init(Bundle savedInstanceState) {
        // Labels must be loaded before initTime, because rows and preset defaults are told apart
        // by comparing these strings.
        TOMORROW = getResources().getString(R.string.time_tomorrow);
        LATER = getResources().getString(R.string.time_later);
        TONIGHT = getResources().getString(R.string.time_tonight);
        WEEK_END = getResources().getString(R.string.time_weekend);
        NEXT_WEEK = getResources().getString(R.string.time_next_week);
        PICK_DATE = getResources().getString(R.string.pick_date_time);

        commonSetting = AppContext.getInstance().commonSetting;

        initTime();
    }


    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * Sets message, thread, folder and account token from the message; the token comes from the
     * account whose mailbox equals the message accountId.
     */
    public void setMsgId(CMMessage cmMessage) {
        this.msgId = cmMessage.msgId;
        this.threadId = cmMessage.threadId;
        this.cmToken = AccountCenter.getInstance().getAccountByMailbox(cmMessage.accountId).cmToken;
        this.folder = cmMessage.folder;
    }

    public void setMsgId(String msgId, String threadId, String mailbox, String folder) {
        this.msgId = msgId;
        this.threadId = threadId;
        this.cmToken = AccountCenter.getInstance().getAccountByMailbox(mailbox).cmToken;
        this.folder = folder;
    }

    public String getThreadId() {
        return threadId;
    }

    /**
     * A null thread leaves every field unchanged. msgId is not touched, so an earlier setMsgId
     * still takes precedence in the cancel text built by initTime.
     */
    public void setThreadId(CMThread mThread) {
        if (mThread != null) {
            this.threadId = mThread.id;
            this.cmToken = mThread.getAccount().cmToken;
            this.folder = mThread.folderTag;
        }
    }

    public void setThreadId(String threadId, String mailbox, String folder) {
        this.threadId = threadId;
        this.cmToken = AccountCenter.getInstance().getAccountByMailbox(mailbox).cmToken;
        this.folder = folder;
    }

    public void setShowShadow(boolean isShowShadow) {
        this.isShowShadow = isShowShadow;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Clears the existing rows first, so calling it again after the settings change replaces the
     * list instead of appending to it. Rows appear as Later, Tonight, Tomorrow, Weekend, Next
     * week, then Pick date, and the four middle ones only if their time is not in the past.
     */
    private void initTime() {
        mLayoutPick.removeAllViews();
        // Later is now plus the configured number of hours; with a setting of 3 this adds 3 * 3600
        // * 1000 = 10,800,000 ms.
        long timePick = System.currentTimeMillis() + commonSetting.getSnoozeItem() * 3600 * 1000;
        addTimeView(LATER, timePick);
        setTimeView(TONIGHT, later);
        setTimeView(TOMORROW, tomorrow);
        setTimeView(WEEK_END, weekend);
        setTimeView(NEXT_WEEK, nextweek);
        addTimeView(PICK_DATE, pick);
        if (isCancel) {
            mTvTitle.setText(getString(R.string.or_snooze_until));
            mTvCancelTime.setVisibility(View.VISIBLE);
            mBtnDismiss.setText(getString(R.string.others_CANCEL));

            mLayoutPick.setPadding(0, DipPixUtil.dip2px(getActivity(), 10.0f), 0, DipPixUtil.dip2px(getActivity(), 15.0f));

            // The cancel row shows the stored snooze time, read by message id when one is set and
            // by thread id otherwise. The in_a_month label matches none of the presets in calTime,
            // so the default today_cal_type pattern is used.
            if (!TextUtils.isEmpty(msgId)) {
                mTvCancelTime.setText(getString(R.string.snooze_cancel) +
                        " " + calTime(getString(R.string.in_a_month), SnoozeManager.getInstance().getSnoozeMessage(msgId)));
            } else {
                mTvCancelTime.setText(getString(R.string.snooze_cancel) +
                        " " + calTime(getString(R.string.in_a_month), SnoozeManager.getInstance().getSnoozeThread(threadId)));
            }
        } else {
            mBtnDismiss.setText(getString(R.string.dismiss));
            mLayoutPick.setPadding(0, 0, 0, DipPixUtil.dip2px(getActivity(), 15.0f));
            mTvTitle.setText(getString(R.string.snooze_until));
            mTvCancelTime.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the epoch millis for one of the four preset labels, using the stored SnoozeItem or a
     * default. calendar starts from the current moment, so the seconds and milliseconds of now are
     * kept.
     */
    private long getSettingTime(String time) {
        calendar = Calendar.getInstance();

        //获取本地设置，没有设置提供默认
        SnoozeItem item = commonSetting.getSnoozeItem(time);
        // On first use each preset gets its default, and that default is saved so later calls find
        // a stored item.
        if (item == null) {
            item = new SnoozeItem();
            if (time.equals(TONIGHT)) { // tonight 18:00
                item.hour = 18;
                item.min = 0;
                commonSetting.setSnoozeItem(time, item);
            } else if (time.equals(TOMORROW)) {  // tomorrow 8:00
                item.hour = 8;
                item.min = 0;
                commonSetting.setSnoozeItem(time, item);
            } else if (time.equals(WEEK_END)) {  // weekend: Saturday 8:00
                // week holds a Calendar.DAY_OF_WEEK value: 7 is SATURDAY, 2 is MONDAY.
                item.week = 7;
                item.hour = 8;
                item.min = 0;
                commonSetting.setSnoozeItem(time, item);
            } else if (time.equals(NEXT_WEEK)) { // nextWeek: Monday 8:00, + 7 days
                item.week = 2;
                item.hour = 8;
                item.min = 0;
                commonSetting.setSnoozeItem(time, item);
            }
        }

        // 算出时间戳
        if (time.equals(TONIGHT)) {
            // Tonight is today at the preset time; after 18:00 with the default, it lies in the
            // past and setTimeView drops it.
            calendar.set(Calendar.HOUR_OF_DAY, item.hour);
            calendar.set(Calendar.MINUTE, item.min);
        } else if (time.equals(TOMORROW)) {
            calendar.set(Calendar.HOUR_OF_DAY, item.hour);
            calendar.set(Calendar.MINUTE, item.min);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        } else if (time.equals(WEEK_END)) {
            calendar.set(Calendar.HOUR_OF_DAY, item.hour);
            calendar.set(Calendar.MINUTE, item.min);
            // Setting DAY_OF_WEEK moves to that weekday within the current calendar week, so the
            // result can be earlier than now, in which case the row is dropped.
            calendar.set(Calendar.DAY_OF_WEEK, item.week);
        } else if (time.equals(NEXT_WEEK)) {
            calendar.set(Calendar.HOUR_OF_DAY, item.hour);
            calendar.set(Calendar.MINUTE, item.min);
            calendar.set(Calendar.DAY_OF_WEEK, item.week);
            // Monday of the current week plus seven days: from a Wednesday this gives next Monday
            // at 8:00.
            calendar.add(Calendar.DAY_OF_MONTH, 7);

        }
        return calendar.getTimeInMillis();
    }


    private void setTimeView(String string, final long times) {
        setTimeView(string);
    }

    /**
     * Computes the preset time and adds a row only when it is not before now; the time is computed
     * again for the row itself, by which point any first-use default is already saved.
     */
    private void setTimeView(final String stringTime) {
        if (getSettingTime(stringTime) >= System.currentTimeMillis()) {
            addTimeView(stringTime, getSettingTime(stringTime));
        }
    }

    /**
     * Builds one picker row: the label picks the icon, colour and subtitle, and the same label
     * later picks what a tap does.
     */
    private void addTimeView(String stringTime, final long times) {
        TimePickerItemLayout timePickerItemLayout = new TimePickerItemLayout(getActivity());
        if (stringTime.equals(ADD)) {
            timePickerItemLayout.setContent(R.mipmap.icon_add, stringTime, "");
            timePickerItemLayout.setTextViewColor(getResources().getColor(R.color.color_g1));
        } else if (stringTime.equals(PICK_DATE)) {
            timePickerItemLayout.setContent(R.mipmap.remind_later, stringTime, "");
        } else if (stringTime.equals(getResources().getString(R.string.others_CANCEL))) {
            timePickerItemLayout.setContent(R.mipmap.remind_later, stringTime, "");
            timePickerItemLayout.setTextViewColor(getResources().getColor(R.color.red));
        } else if (stringTime.equals(LATER)) {
            // The Later subtitle is the hour count followed by the hour_later text, not a
            // formatted date.
            timePickerItemLayout.setContent(R.mipmap.remind_later, stringTime, commonSetting.getSnoozeItem() + getString(R.string.hour_later));
        } else {
            timePickerItemLayout.setContent(R.mipmap.remind_later, stringTime, calTime(stringTime, times));
        }

        final String label = stringTime;

        timePickerItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (label.equals(ADD)) {
                    Intent intent = new Intent(getActivity(), NewSnoozeActivity.class);
                    startActivityForResult(intent, 1001);
                } else if (label.equals(PICK_DATE)) {
                    // Request 1002 expects the picked time back as a long item extra.
                    Intent intent = new Intent(getActivity(), PickDateActivity.class);
                    startActivityForResult(intent, 1002);
                } else if (label.equals(LATER)) {// 稍后提醒，点击后设置的时间是当前时间 + setting 的时间
                    AnalyticsManager.getInstance().postEvent("snooze." + label, 1);
                    // The time is checked again on tap, since it was computed when the list was
                    // built and may have passed while the picker stayed open.
                    if (times >= System.currentTimeMillis()) {
                        // The action is built from threadId and folder; msgId is not passed.
                        SnoozeAction action = new SnoozeAction(AccountCenter.getInstance().getAccountByCMToken(cmToken).mailbox, threadId, folder, times);
                        triggerAction(action, getString(R.string.undo_snooze));
                        removeFragment(SnoozeFragment.this);
                    } else {
                        ToastUtils.showLongToast(AppContext.getInstance(), AppContext.getInstance().getResources().getString(R.string.snooze_time_before_now));
                    }
                } else {
                    AnalyticsManager.getInstance().postEvent("snooze." + label, 1);
                    if (times >= System.currentTimeMillis()) {
                        SnoozeAction action = new SnoozeAction(AccountCenter.getInstance().getAccountByCMToken(cmToken).mailbox, threadId, folder, times);
                        triggerAction(action, getString(R.string.undo_snooze));
                        removeFragment(SnoozeFragment.this);
                    } else {
                        ToastUtils.showLongToast(AppContext.getInstance(), AppContext.getInstance().getResources().getString(R.string.snooze_time_before_now));
                    }
                }
            }
        });
        // Rows are appended in call order, which is the order they appear on screen.
        mLayoutPick.addView(timePickerItemLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from NewSnoozeActivity rebuilds the rows from whatever presets are now stored,
        // regardless of the result code.
        if (requestCode == 1001) {
            initTime();
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing item extra reads as 0, which fails the check and shows the toast. Once
                // the result is OK the picker closes either way; a cancelled pick leaves it open.
                if (data.getLongExtra("item", 0L) >= System.currentTimeMillis()) {
                    SnoozeAction action = new SnoozeAction(AccountCenter.getInstance().getAccountByCMToken(cmToken).mailbox, threadId, folder, data.getLongExtra("item", 0L));
                    triggerAction(action, getString(R.string.undo_snooze));
                } else {
                    ToastUtils.showLongToast(AppContext.getInstance(), AppContext.getInstance().getResources().getString(R.string.snooze_time_before_now));
                }
                removeFragment(this);
            }
        }
    }

    @Override
    public void removeFragment(Fragment fragment) {
        if (isShowShadow) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Formats a time for a row subtitle: today_cal_type for Tonight, Tomorrow and any other label,
     * weekend_cal_type for Weekend and Next week, both patterns read from string resources.
     */
    private String calTime(String time, long times) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(times);
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.today_cal_type));
        if (time.equals(TONIGHT)) {
            format = new SimpleDateFormat(getString(R.string.today_cal_type));
        } else if (time.equals(TOMORROW)) {  // tomorrow
            format = new SimpleDateFormat(getString(R.string.today_cal_type));
        } else if (time.equals(WEEK_END)) {  // weekend
            format = new SimpleDateFormat(getString(R.string.weekend_cal_type));
        } else if (time.equals(NEXT_WEEK)) { // nextWeek
            format = new SimpleDateFormat(getString(R.string.weekend_cal_type));
        }
        return format.format(mCalendar.getTime());
    }


}
