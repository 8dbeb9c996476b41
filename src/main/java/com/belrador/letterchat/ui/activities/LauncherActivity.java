/*
 * Shows the launch screen: it applies the saved language, schedules alarms, records an app-open
 * event on a worker handler, then decides where to go. When AppContext.launch is set it waits 1500
 * ms and runs runnable, which acts only once AppContext reports initialization complete; otherwise
 * it opens MainActivity at once and finishes. The runnable either reveals the start and policy
 * texts so the user can enter the guide, or forwards the launching intent to MainActivity. An
 * initialization-complete broadcast reposts the runnable, and onDestroy removes any pending copy.
 */
package com.belrador.letterchat.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.gcm.CMDailySuggestionService;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.manager.InternationalManager;
import com.belrador.letterchat.receiver.LocalPushAlarmReceiver;
import com.belrador.letterchat.ui.activities.addaccount.PrivacyActivity;
import com.belrador.letterchat.ui.activities.guide.GuideActivity;
import com.belrador.letterchat.ui.activities.main.MainActivity;

public class LauncherActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Start and policy texts are left alone until the runnable finds the guide page is due; that
     * branch makes them visible and gives them listeners.
     */
    private TextView txtStart;
    private TextView txtPolicy;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initTitle(NavBarView navBarView) {

    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void findViewById() {
        txtStart = (TextView) findViewById(R.id.activity_launcher_txt_start);
        txtPolicy = (TextView) findViewById(R.id.activity_launcher_txt_policy);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        InternationalManager.getInstance().setAppLocale(getResources(),
                AppContext.getInstance().commonSetting.getLanguageIndex());
        CMDailySuggestionService.registerAlarm(this);
        // Runs on the worker handler; the first-open flag is cleared before the install event is
        // posted, so later launches skip it while the open event is uploaded every time.
        AppContext.getInstance().workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppContext.getInstance().commonSetting.getFirstOpen()) {
                    AppContext.getInstance().commonSetting.setFirstOpen(false);
                    AnalyticsManager.getInstance().postEvent("app.install");
                }
                AnalyticsManager.getInstance().uploadUserOpen(true, 1);
                isForeground = true;
                LocalPushAlarmReceiver.setAlarmForLocalPushNotifications(AppContext.getInstance());
            }
        });
        AppContext.getInstance().accountSetting.clearAccountUnreadNotification();
        // With launch set, navigation waits for the delayed runnable; without it, skip() opens
        // MainActivity now and finishes this activity.
        if (AppContext.getInstance().launch) {
            skip(1500);
        } else {
            skip();
        }
    }

    /**
     * Does nothing until initialization is complete, and an early run is not retried by the
     * runnable itself.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (AppContext.getInstance().initializeComplete) {
                if (AppContext.getInstance().commonSetting.isShowGuidePage()) {
                    txtStart.setVisibility(View.VISIBLE);
                    txtPolicy.setVisibility(View.VISIBLE);
                    txtPolicy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(LauncherActivity.this, PrivacyActivity.class));
                        }
                    });
                    AppContext.getInstance().launch = false;
                    txtStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GuideActivity.start(LauncherActivity.this);
                            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                            finish();
                        }
                    });
                } else {
                    // Hides the texts and drops their listeners before forwarding, so a tap during
                    // the exit cannot also open the guide.
                    txtStart.setVisibility(View.INVISIBLE);
                    txtPolicy.setVisibility(View.INVISIBLE);
                    txtPolicy.setOnClickListener(null);
                    txtStart.setOnClickListener(null);
                    toMainActivity();
                    finish();
                    AppContext.getInstance().launch = false;
                }
            }
        }
    };

    private void skip() {
        skip(0);
    }

    /**
     * Zero delay navigates only when launch is false and otherwise does nothing. A nonzero delay
     * first removes any pending copy, so at most one run is queued: if initData posts at 0 ms and
     * the broadcast arrives at 400 ms, the single run happens about 1900 ms after start.
     */
    private void skip(long delay) {
        if (delay == 0) {
            if (!AppContext.getInstance().launch) {
                toMainActivity();
                finish();
            }
        } else {
            AppContext.getInstance().handler.removeCallbacks(runnable);
            AppContext.getInstance().handler.postDelayed(runnable, delay);
        }
    }

    @Override
    public void setPadding() {

    }

    @Override
    protected void onDestroy() {
        // Drops a pending run so it cannot start MainActivity or touch views after this activity
        // is gone.
        AppContext.getInstance().handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private void toMainActivity() {
        // Reuses the launching intent with its extras and only changes its target class to
        // MainActivity; a fresh intent is used only when getIntent() returns null.
        Intent intent = new Intent();
        if (getIntent() != null)
            intent = getIntent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it cannot leave the launch screen; every other key goes to
        // the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public void statusBarWhite() {

    }

    @Override
    public void setTranslucentStatus(Activity activity, boolean on) {

    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        // Subscribing here is what lets onReceive see the initialization-complete broadcast.
        filter.addAction("ACTION_APP_INITIALIZE_COMPLETE");
    }

    @Override
    public void onReceive(String action, int opId, Bundle result) {
        super.onReceive(action, opId, result);
        // Reposts the runnable, which now finds initialization complete, so a launch whose
        // 1500 ms run came too early still navigates.
        if (action.equals("ACTION_APP_INITIALIZE_COMPLETE")) {
            skip(1500);
            AppContext.getInstance().launch = false;
        }
    }
}
