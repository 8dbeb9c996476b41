/*
 * Hosts the lock screen as a two-page ViewPager. Page 0 is an empty FrameLayout placeholder, and
 * page 1 is the view that LockScreenViewManager builds. The pager opens on page 1. Swiping back to
 * page 0 and letting the pager settle fires the finish listener. onDestroy empties the page list,
 * tells the adapter, and drops the pager, adapter and view references.
 */
package com.seltarix.lockscreen.view.lockscreenview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.seltarix.lockscreen.R;

import java.util.ArrayList;
import java.util.List;

public class LockScreenRootView extends FrameLayout {
    private LockScreenViewAdapter adapter;
    private OnLockScreenFinishListener onLockScreenFinishListener;
    private View customScreenLockView;
    /**
     * Shared by reference with the adapter, so pages added to it after the adapter is created
     * still show once setAdapter runs.
     */
    private List<View> viewList = new ArrayList<>();
    private ViewPager viewPager;

    public LockScreenRootView(Context context) {
        super(context);
        initViews(context);
    }

    public LockScreenRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LockScreenRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void setOnLockScreenFinishListener(OnLockScreenFinishListener onLockScreenFinishListener) {
        this.onLockScreenFinishListener = onLockScreenFinishListener;
    }

    public View getCustomScreenLockView() {
        return customScreenLockView;
    }

    private void initViews(Context context) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout straight into this FrameLayout, so the pager found next is a child
        // of this view.
        layoutInflater.inflate(R.layout.mobile_charging_main_float_view, this);

        adapter = new LockScreenViewAdapter(viewList);
        viewPager = (ViewPager) this.findViewById(R.id.main_float_viewPager_id);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Finishes only once scrolling has stopped on page 0. For example, a drag from
                // page 1 to 0 goes through dragging and settling states, and then idle with
                // current item 0 calls onFinish.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // viewPager is set to null by onDestroy, and this check keeps a late scroll
                    // event from using it afterwards.
                    if (viewPager != null) {
                        if (viewPager.getCurrentItem() == 0) {
                            if (onLockScreenFinishListener != null) {
                                onLockScreenFinishListener.onFinish();
                            }
                        }
                    }
                }
            }
        });
        View glideLayout = new FrameLayout(context);
        // If the integrator's view cannot be built, this returns a placeholder TextView instead,
        // so page 1 always has a view.
        customScreenLockView = LockScreenViewManager.getInstance.buildScreenLockView(context);

        // A background set through customizeBackGround takes priority; otherwise the built-in
        // charge_view_bg resource is used.
        if (LockScreenViewManager.getInstance.getCustomBackGroundDrawable() != null) {
            setBackgroundDrawable(LockScreenViewManager.getInstance.getCustomBackGroundDrawable());
        } else {
            setBackgroundResource(R.drawable.charge_view_bg);
        }
        // Order matters: the placeholder must be index 0 and the custom view index 1, because the
        // scroll listener treats item 0 as "unlocked".
        viewList.clear();
        //占位View,用于划开锁屏界面
        viewList.add(glideLayout);
        viewList.add(customScreenLockView);
        viewPager.setAdapter(adapter);
        // Opening on page 1 shows the lock view first, with the placeholder one swipe away.
        viewPager.setCurrentItem(1);
    }

    /**
     * The list is cleared and the adapter notified before the adapter is set to null, so the pager
     * drops its pages while it still has an adapter to ask.
     */
    public void onDestroy() {
        viewList.clear();
        adapter.notifyDataSetChanged();
        viewPager = null;
        adapter = null;
        customScreenLockView=null;
    }

    /**
     * 锁屏界面View滑开的回调接口
     */
    public interface OnLockScreenFinishListener {
        /**
         * Called each time the pager comes to rest on the placeholder page 0.
         */
        void onFinish();
    }

}
