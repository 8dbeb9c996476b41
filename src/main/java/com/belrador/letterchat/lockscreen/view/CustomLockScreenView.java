/*
 * Draws the custom lock screen: battery status, clock and date, a settings pop-up, a
 * charge-setting panel and a native ad slot. The host pushes battery state through
 * updateScreenLockShow or updateBatteryInfo, which pick the charging or normal layout and record
 * isCharging and chargePercent. onScreenOn later reads those two fields to size and start the
 * water-wave and bubble animation, and onScreenOff stops it. The wave drawing thread starts in the
 * constructor and runs until onLockScreenViewDestroy, which also destroys the ad loader created by
 * updateAdvView. App-box and ad clicks go to the listener given to setIMobileChargingWrapperView,
 * which must be set before those clicks arrive.
 */
package com.belrador.letterchat.lockscreen.view;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltarix.lockscreen.sdk.LockScreenSDK;
import com.seltarix.lockscreen.systemobserver.Charge;
import com.seltarix.lockscreen.view.lockscreenview.OnMobileChargingViewOptListener;
import com.common.lib.utils.DipPixUtil;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.application.AppConfig;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.views.BubbleLayout;
import com.belrador.letterchat.ui.views.surfacewaveview.ui.SurfaceWaveView;
import com.belrador.letterchat.ui.views.surfacewaveview.ui.managers.WaveTransitionManager;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;

public class CustomLockScreenView extends FrameLayout implements View.OnClickListener {
    /**
     * Last charging state from updateBatteryInfo; onScreenOn uses it to decide whether to show the
     * water animation.
     */
    boolean isCharging;

    private static final String TAG = "CustomLockScreenView";
    private static final boolean DEBUG = true;

    private BubbleLayout waterBubbleView;
    private SurfaceWaveView waterWaveView;
    private TextView mBatteryPercent;
    private TextView mBatteryPercent2;
    private TextView mNeedCharge;
    private TextView mChargeRemain;
    private View mBatteryNormalView;
    private View mBatteryChargingView;
    private DateView mDateView;
    private TextView mChargingTitle;
    private TextView slideTextView;
    private TextView mSetting;
    private FrameLayout switchMenu;
    private FrameLayout mAppBox;
    private FrameLayout mAdsLayout;
    private View mPopWindow;
    private View mTransparentBg;
    private View mBatteryPercentView;
    private ChargeSettingView chargeSettingView;


    //百分比动画展示
    private int BATTERY_MAX_WIDTH;
    /**
     * Charge level from 0 to 100 while charging and 0 otherwise; onScreenOn raises it to at least
     * 20 before using it.
     */
    int chargePercent;

    WaveTransitionManager mWaveTransitionManager;
    /**
     * Counts consecutive ad load failures; it is reset to 0 after each fresh request and after
     * each successful load.
     */
    int retryCount = 0;
    /**
     * The current ad loader; each updateAdvView call destroys and replaces it, and
     * onLockScreenViewDestroy destroys it again.
     */
    MoPubNative moPubNative;

    private Handler mHandler;
    private OnMobileChargingViewOptListener impl;

    public void setIMobileChargingWrapperView(OnMobileChargingViewOptListener impl) {
        this.impl = impl;
    }


    public CustomLockScreenView(Context context) {
        this(context, null);
    }

    public CustomLockScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLockScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pixel width of the full battery bar, 124dp; updateBatteryPercentView uses it to offset
        // the scaled bar.
        BATTERY_MAX_WIDTH = dip2px(context, 124);
        mHandler = new Handler();
        // The layout must be inflated before init, since init looks up every child view by id.
        inflate(context, R.layout.custom_lock_screen_view, this);
        init();
    }

    private void testAnim() {
        for(int i = 0; i <= 100; i++){
            final int finalI = i;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateBatteryPercentView(finalI /100f);
                }
            }, i*300);
        }
    }

    /**
     * Caches the child views, wires click handling and starts the wave thread. slid_to_unlock must
     * be a RainbowTextView in the layout, or the cast below throws ClassCastException.
     */
    private void init() {
        switchMenu = (FrameLayout) findViewById(R.id.switch_menu);
        switchMenu.setOnClickListener(this);
        mAppBox = (FrameLayout) findViewById(R.id.appbox);
        mAppBox.setOnClickListener(this);
        mChargingTitle = (TextView) findViewById(R.id.charging_title);
        slideTextView = (TextView) findViewById(R.id.slid_to_unlock);
        waterWaveView = (SurfaceWaveView) findViewById(R.id.lock_screen_water_wave);
        waterBubbleView = (BubbleLayout) findViewById(R.id.lock_screen_water_bubble);
        mPopWindow = findViewById(R.id.pop_window);
        mTransparentBg = findViewById(R.id.transparent_bg);
        mPopWindow.setOnClickListener(this);
        mTransparentBg.setOnClickListener(this);
        mBatteryPercent = (TextView) findViewById(R.id.battery_percent);
        mNeedCharge = (TextView) findViewById(R.id.need_charge);
        mChargeRemain = (TextView) findViewById(R.id.charge_remain);
        mBatteryNormalView = findViewById(R.id.battery_info_normal_layout);
        mBatteryChargingView = findViewById(R.id.battery_info_charging_layout);
        mBatteryPercent2 = (TextView) findViewById(R.id.battery_percent_2);
        mDateView = (DateView) findViewById(R.id.date_view);
        mBatteryPercentView = findViewById(R.id.percent_view);
        mAdsLayout = (FrameLayout) findViewById(R.id.adv_layout);
        mSetting = (TextView) findViewById(R.id.settings_tv);
        chargeSettingView = (ChargeSettingView) findViewById(R.id.custom_lock_screen_view_charge_setting);

        //设置彩虹字颜色
        RainbowTextView rainbowTextView = (RainbowTextView) slideTextView;
        // -1 is 0xFFFFFFFF, opaque white. The fourth of the seven colors is nearly transparent
        // black, so the text is white at every other stop.
        int whiteColor = -1;
        int rainbowAlpha = 0x11000000;

        rainbowTextView.setColors(whiteColor, whiteColor, whiteColor, rainbowAlpha, whiteColor, whiteColor, whiteColor);

        //水波绘制线程
        mWaveTransitionManager = new WaveTransitionManager(waterWaveView);
        // Started once per view and stopped only in onLockScreenViewDestroy.
        mWaveTransitionManager.startThread();

    }

    @Override
    public void onClick(View v) {
        // switch_menu shows the pop window over a transparent backdrop. Tapping the backdrop hides
        // both. Tapping the pop window logs an analytics event, hides both and opens the
        // charge-setting panel.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.switch_menu:
                mTransparentBg.setVisibility(View.VISIBLE);
                mPopWindow.setVisibility(View.VISIBLE);
                break;

            case R.id.appbox:
                // impl is null until setIMobileChargingWrapperView is called, so a tap before that
                // throws NullPointerException.
                impl.onAppBoxClicked();
                break;

            case R.id.pop_window:
                AnalyticsManager.getInstance().postEvent(ADUnitEnum.ADUnit_LockScreen.unitName, 3);
                chargeSettingView.setVisibility(View.VISIBLE);
                mTransparentBg.setVisibility(View.GONE);
                mPopWindow.setVisibility(View.GONE);
                break;

            case R.id.transparent_bg:
                mTransparentBg.setVisibility(View.GONE);
                mPopWindow.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Refreshes the date from the system clock, then the battery section.
     */
    public void updateScreenLockShow(Charge battery) {
        if (mDateView != null) {
            mDateView.updateCurrentDate();
        }
        if (slideTextView != null) {
        }

        if (mSetting != null) {

        }
        updateBatteryInfo(battery);

    }

    public void updateBatteryInfo(Charge battery) {
        // A null battery leaves every view as it was, including isCharging and chargePercent.
        if (battery == null) {
            Log.d(TAG, "updateBatteryInfo: charge null");
            return;
        } else {
            Log.d(TAG, "updateBatteryInfo: ");
        }

        isCharging = battery.isCharging();
        if (isCharging) {
            waterWaveView.setVisibility(View.VISIBLE);
            if (mBatteryChargingView != null) {
                mBatteryChargingView.setVisibility(View.VISIBLE);
            }
            if (mBatteryNormalView != null) {
                mBatteryNormalView.setVisibility(View.INVISIBLE);
            }

            if (mChargeRemain != null && mBatteryPercent2 != null) {
                // getChargingValue is read as a fraction, so 0.87 gives 87. The cast truncates, so
                // 0.999 shows 99 and still takes the remaining-time branch below.
                int percent = (int) (battery.getChargingValue() * 100);
                chargePercent = percent;
                mBatteryPercent2.setText(percent + "%");
                updateBatteryPercentView(battery.getChargingValue());
                if (percent < 100) {
                    // convertTimeStr reads the remaining time as a count of minutes.
                    String remainTime = convertTimeStr((int) battery.getChargingRemainingTime());
                    String formattedString = String.format(LockScreenSDK.getInstance().getString(R.string.charging_left_tips), remainTime);
                    mChargeRemain.setText(formattedString);

                } else {
                    //充满电后，剩余时间无数据
                    mChargeRemain.setText(LockScreenSDK.getInstance().getString(R.string.charge_finish));
                }
            }
        } else {
            // Reset so that a later onScreenOn does not size the water from a stale level.
            chargePercent = 0;

            waterWaveView.setVisibility(View.GONE);
            if (mBatteryChargingView != null) {
                mBatteryChargingView.setVisibility(View.INVISIBLE);
            }
            if (mBatteryNormalView != null) {
                mBatteryNormalView.setVisibility(View.VISIBLE);
            }

            if (mBatteryPercent != null && mNeedCharge != null) {
                int percent = (int) (battery.getChargingValue() * 100);
                mBatteryPercent.setText(percent + "%");


                // The low-battery hint shows below 20 percent: 19 shows it and 20 hides it.
                if (percent < 20) {
                    mNeedCharge.setVisibility(View.VISIBLE);
                } else {
                    mNeedCharge.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Splits a minute count into hours and minutes. 125 gives "2 <hour> 5 <minutes> " with a
     * trailing space, 60 gives only the hour part, and 0 or a negative value gives an empty string
     * because neither count is positive.
     */
    public String convertTimeStr(int value) {
        StringBuffer sb = new StringBuffer();
        int h = 0;
        int min = 0;
        min = value % 60;
        h = value / 60;
        if (h > 0) {
            sb.append(h);
            sb.append(" ");
            if (h == 1) {
                sb.append(getResources().getString(R.string.common_hour));
            } else {
                sb.append(getResources().getString(R.string.common_hour));
            }
            sb.append(" ");
        }
        if (min > 0) {
            sb.append(min);
            sb.append(" ");
            if (h == 1) {
                sb.append(getResources().getString(R.string.common_minutes));
            } else {
                sb.append(getResources().getString(R.string.common_minutes));
            }
            sb.append(" ");
        }
        return sb.toString();
    }


    /**
     * Overrides the DateView texts with strings from the caller instead of the system clock.
     */
    public void updateTimeInfo(String time, String date) {
        Log.d(TAG, "updateTimeInfo: ");
        if (mDateView != null) {
            mDateView.updateCurrentDate(time, date);
        }
    }

    public void updateAdvView(View view) {
        Log.d(TAG, "updateAdvView: ");
        if (mAdsLayout != null) {
            Log.e(TAG, "显示广告");
            // Clears the previous ad view so only the latest ad sits in the slot.
            if (mAdsLayout.getChildCount() > 0) {
                mAdsLayout.removeAllViews();
            }

            Location mLocation = new Location("example_location");
            mLocation.setLatitude(23.1);
            mLocation.setLongitude(42.1);
            mLocation.setAccuracy(100f);

            EnumSet<RequestParameters.NativeAdAsset> nativeAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.STAR_RATING);


            final RequestParameters mRequestParameters = new RequestParameters.Builder()
                    .desiredAssets(nativeAssets)
                    .build();

            // Destroys the previous loader before replacing it, so repeated calls keep a single
            // live loader.
            if (moPubNative != null) {
                moPubNative.destroy();
            }
            moPubNative = new MoPubNative(getContext(), "YOUR_MOPUB_AD_UNIT_ID", new MoPubNative.MoPubNativeNetworkListener() {

                @Override
                public void onNativeLoad(final NativeAd nativeAd) {

                    // An ad click is forwarded to impl.onSettingClicked.
                    nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                        @Override
                        public void onImpression(View view) {
                            Log.e("Ads", "Mopub onImpression");
                        }

                        @Override
                        public void onClick(View view) {
                            Log.e("Ads", "Mopub onClick");
                            impl.onSettingClicked();
                        }
                    });

                    View currentTextView = nativeAd.createAdView(getContext(), null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mAdsLayout.addView(currentTextView, params);

                    // The view is added to the slot first, and only then is it cleared of any
                    // earlier binding, prepared and rendered with the ad's assets.
                    nativeAd.clear(currentTextView);
                    nativeAd.prepare(currentTextView);
                    nativeAd.renderAdView(currentTextView);

                    retryCount = 0;

                }


                @Override
                public void onNativeFail(final NativeErrorCode errorCode) {
                    Log.e("Ads", "Mopub Native ad error:" + errorCode.toString());

                    // retry at most 3 times
                    if (retryCount < 3) {
                        // Each failure sends a new request while retryCount is below three.
                        // Failures one to three each retry and the fourth does not, so one call
                        // makes at most four requests.
                        moPubNative.makeRequest(mRequestParameters);
                    }
                    retryCount++;
                }


            });

            /*
             * Set up the renderers we care to use
             */
            final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.layout_moput_native_ad_item)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .mainImageId(R.id.native_main_image)
                    .iconImageId(R.id.native_icon_image)
                    .callToActionId(R.id.native_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build();

            MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            // The renderer maps the ad's assets onto the ids of layout_moput_native_ad_item and is
            // registered before the first makeRequest.
            moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);

            moPubNative.makeRequest(mRequestParameters);
            retryCount = 0;

        }

    }


    public void onScreenOn() {
        if (isCharging) {
            waterWaveView.setVisibility(View.VISIBLE);

            // The raised value is written back to chargePercent, so it persists until the next
            // updateBatteryInfo.
            if (chargePercent < 20) {
                chargePercent = 20;
            }

            // The water depth is a share of the screen height. At 10 percent the level is first
            // raised to 20, so on a 1920-pixel screen the depth is 1920*20/100 = 384 px, which
            // DipPixUtil then converts to dp for setWaterDepth.
            int waterDepth = (AppConfig.screenHeight * chargePercent) / 100;
            int waterDepthDp = DipPixUtil.px2dip(getContext(), waterDepth);
            waterWaveView.setWaterDepth(waterDepthDp);
            waterBubbleView.start();
        } else {
            waterWaveView.setVisibility(View.GONE);
            waterBubbleView.stop();
        }

    }

    // 息屏时候停止动画，不然一直绘制，很耗电.
    public void onScreenOff() {
        waterWaveView.setVisibility(View.GONE);
        waterBubbleView.stop();
    }

    /**
     * Final teardown: nothing in this class restarts the wave thread, so the view cannot animate
     * again after this call.
     */
    public void onLockScreenViewDestroy() {
        waterWaveView.setVisibility(GONE);
        waterWaveView.isDrawing = false;

        mWaveTransitionManager.stopThread();

        waterBubbleView.stop();
        if (moPubNative != null) {
            moPubNative.destroy();
        }
    }


    private void updateBatteryPercentView(float percent) {
        if (mBatteryPercentView != null) {
            // Scaling pivots on the view's centre by default, so shrinking to percent leaves a gap
            // of width*(1-percent)/2 on the left. Shifting left by that amount keeps the left edge
            // fixed when the bar is 124dp wide. For a 248 px bar at 0.5, translateX is 62 px.
            int translateX = (int) (BATTERY_MAX_WIDTH * (1 - percent) / 2);

            Log.d(TAG, "percent: " + percent + ",offset:" + translateX);
            mBatteryPercentView.animate().scaleX(percent).translationX(-translateX).setDuration(300).start();
        }

    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 124dp at density 2.625 is 325.5, and adding 0.5 gives 326.
        return (int) (dpValue * scale + 0.5f);
    }
}
