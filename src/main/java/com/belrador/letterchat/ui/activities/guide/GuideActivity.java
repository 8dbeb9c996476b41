/*
 * First-run guide made of a four-page ViewPager of fragments, with a shared start button and a
 * skip label. findViewById builds the fragment list, swaps in a fixed-duration scroller and wires
 * the listeners. While a page is dragged, the listener fades the coloured start labels, advances
 * the progress bar and blends the background colour. Each settled page is logged to analytics.
 * Finishing the last page or tapping skip goes through guideToMain, which replaces this activity
 * with MainActivity.
 */
package com.belrador.letterchat.ui.activities.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.lib.ui.BaseFragment;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.main.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private List<BaseFragment> fragments;
    private Button btnStart;
    private ViewPager viewPager;//页卡内容
    private ProgressBar progressBar;
    private TextView btnStartBlue;
    private TextView btnStartPurl;
    private TextView btnStartOrange;
    private TextView btnStartGreen;
    private TextView txtSkip;
    private GuideOneFragment guideOneFragment;
    private GuideTwoFragment guideTwoFragment;
    private GuideThreeFragment guideThreeFragment;
    private GuideFourFragment guideFourFragment;
    private RelativeLayout llContainer;

    /**
     * Must run before the page listener is set, because the listener's callbacks write to these
     * labels.
     */
    private void initLayout() {
        btnStartBlue = (TextView) findViewById(R.id.activity_guide_btn_start_blue);
        btnStartPurl = (TextView) findViewById(R.id.activity_guide_btn_start_purl);
        btnStartOrange = (TextView) findViewById(R.id.activity_guide_btn_start_orange);
        btnStartGreen = (TextView) findViewById(R.id.activity_guide_btn_start_green);
        txtSkip = (TextView) findViewById(R.id.activity_guide_txt_skip);
    }


    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBarView) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * The fragments are created before the adapter is set, because MineAdapter reads the fragments
     * list.
     */
    @Override
    protected void findViewById() {
        guideOneFragment = new GuideOneFragment();
        guideTwoFragment = new GuideTwoFragment();
        guideThreeFragment = new GuideThreeFragment();
        guideFourFragment = new GuideFourFragment();

        fragments = new ArrayList<>();
        fragments.add(guideOneFragment);
        fragments.add(guideTwoFragment);
        fragments.add(guideThreeFragment);
        fragments.add(guideFourFragment);

        viewPager = (ViewPager) findViewById(R.id.activity_guide_viewpager);
        btnStart = (Button) findViewById(R.id.activity_guide_btn_start);
        progressBar = (ProgressBar) findViewById(R.id.activity_guide_progress);
        llContainer = (RelativeLayout) findViewById(R.id.activity_guide_ll);

        initLayout();

        // Replaces ViewPager's private mScroller through reflection, so that page changes,
        // including the button's smooth scroll, run at FixedSpeedScroller's duration. If the field
        // is missing or cannot be set, the exception is swallowed and the pager keeps its own
        // scroller.
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(viewPager.getContext(), new DecelerateInterpolator());
            mField.set(viewPager, mScroller);

        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // position is the page on the left, and positionOffset runs from 0 to 1 toward the
                // next page. Each case fades the current start label out and the next one in, in
                // the order blue, orange, purl, green. Each case ends on exactly the values the
                // next case starts from: case 0 ends at progress 50 and rgb(245,125,35), which is
                // where case 1 begins. Example: position 0 at offset 0.5 gives progress 37 and
                // rgb(158,142,144) after the int casts. There is no case for page 3, since no page
                // follows it.
                switch (position) {
                    case 0:
                        btnStartBlue.setAlpha(1 - positionOffset);
                        btnStartOrange.setAlpha(positionOffset);
                        progressBar.setProgress((int) (25 + 25 * positionOffset));
                        llContainer.setBackgroundColor(Color.rgb(
                                71 + (int) (174 * positionOffset),
                                158 - (int) (33 * positionOffset),
                                252 - (int) (217 * positionOffset)
                        ));
                        break;
                    case 1:
                        btnStartOrange.setAlpha(1 - positionOffset);
                        btnStartPurl.setAlpha(positionOffset);
                        progressBar.setProgress((int) (50 + 25 * positionOffset));
                        llContainer.setBackgroundColor(Color.rgb(
                                245 - (int) (66 * positionOffset),
                                125 - (int) (29 * positionOffset),
                                35 + (int) (218 * positionOffset)
                        ));
                        break;
                    case 2:
                        btnStartPurl.setAlpha(1 - positionOffset);
                        btnStartGreen.setAlpha(positionOffset);
                        progressBar.setProgress((int) (75 + 25 * positionOffset));
                        llContainer.setBackgroundColor(Color.rgb(
                                179 - (int) (109 * positionOffset),
                                96 + (int) (103 * positionOffset),
                                253 - (int) (190 * positionOffset)
                        ));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Page numbers sent to analytics are one-based. The skip label is hidden only on
                // the last page, where the start button itself finishes the guide.
                switch (position) {
                    case 0:
                        AnalyticsManager.getInstance().postEvent("guide.page", 1);
                        AnalyticsManager.getInstance().uploadEvent();
                        txtSkip.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        AnalyticsManager.getInstance().postEvent("guide.page", 2);
                        AnalyticsManager.getInstance().uploadEvent();
                        txtSkip.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        AnalyticsManager.getInstance().postEvent("guide.page", 3);
                        AnalyticsManager.getInstance().uploadEvent();
                        txtSkip.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        AnalyticsManager.getInstance().postEvent("guide.page", 4);
                        AnalyticsManager.getInstance().uploadEvent();
                        txtSkip.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(new MineAdapter(getSupportFragmentManager()));

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first three pages the button advances one page with animation. On the
                // last page it logs guide.get_started and leaves the guide.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                    case 1:
                    case 2:
                        AnalyticsManager.getInstance().postEvent("guide.next", 1);
                        AnalyticsManager.getInstance().uploadEvent();
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        break;
                    case 3:
                        AnalyticsManager.getInstance().postEvent("guide.get_started", 1);
                        AnalyticsManager.getInstance().uploadEvent();
                        guideToMain();
                        break;
                    default:
                        break;
                }
            }
        });

        // Skip does not go through the remaining pages; it logs guide.skip and leaves at once.
        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().postEvent("guide.skip", 1);
                AnalyticsManager.getInstance().uploadEvent();
                guideToMain();
            }
        });

        // The first page is logged here directly, since it is shown on start rather than reached
        // through a page change.
        AnalyticsManager.getInstance().postEvent("guide.page", 1);
        AnalyticsManager.getInstance().uploadEvent();
    }

    /**
     * Calls setGuideCode on the common settings first, then starts MainActivity. finish() removes
     * this activity, so Back from MainActivity does not return to the guide.
     */
    private void guideToMain() {
        AppContext.getInstance().commonSetting.setGuideCode();
        Intent intent = new Intent(GuideActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Serves the prebuilt fragments by index. A null list yields zero pages.
     */
    private class MineAdapter extends FragmentPagerAdapter {

        public MineAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }
    }


    /**
     * Convenience launcher that starts the activity from the caller's context with no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, GuideActivity.class);
        context.startActivity(starter);
    }

    /**
     * Scroller that ignores the duration it is asked for and always animates over mDuration, so
     * every page change takes the same time.
     */
    private static class FixedSpeedScroller extends Scroller {

        /**
         * Scroll duration in milliseconds, applied to every page change.
         */
        private int mDuration = 400;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
