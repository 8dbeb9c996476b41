/*
 * Base activity that inflates a shared activity_base layout holding a toolbar, nav bar, content
 * frame and empty view, then inflates the subclass layout into the frame. onCreate runs a fixed
 * order: setFullScreen, content view, view lookups, initBundleExtra, status bar setup, nav bar
 * setup with initTitle, subclass layout, findViewById and finally initData. A static isForeground
 * flag, shared by every subclass, turns resume and stop events into one foreground or background
 * broadcast per transition. The class also switches night mode and recreates on a theme-change
 * broadcast, and offers fragment add, replace, hide and remove helpers that commit while allowing
 * state loss.
 */
package com.common.lib.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.lib.R;
import com.common.lib.appcompat.AbsAppContext;
import com.common.lib.broadcast.DataBroadcast;
import com.common.lib.broadcast.IBroadcast;
import com.common.lib.common.SystemBarTintManager;
import com.common.lib.navigation.NavBarView;
import com.common.lib.utils.StatusBarUtil;
import com.common.widgets.emptyview.EmptyView;

import java.util.List;

/**
 * Activity 基础类
 */
public abstract class BaseActivity extends AbsActivity implements DataBroadcast.DataBroadcasterListener,
        ToolbarController, IBroadcast {

    /**
     * Static, so it describes the app rather than one screen. The first onResume after a
     * background period sets it and broadcasts; onStop clears it only when the process has lost
     * foreground importance.
     */
    public static boolean isForeground = false;
    protected InputMethodManager inputManager;
    protected FrameLayout mContentLayout;
    public NavBarView navBarLayout;
    protected Toolbar toolbar;
    protected EmptyView emptyView;


    /**
     * Only on API 19 is the status bar tinted with color_b2 via SystemBarTintManager; on every
     * other level nothing happens.
     */
    @TargetApi(19)
    public void setTranslucentStatus(Activity activity, boolean on) {
        if (Build.VERSION.SDK_INT == 19) {// android 4.4
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(false);
            tintManager.setStatusBarTintColor(activity.getResources().getColor(R.color.color_b2));
        }
    }

    /**
     * On API 19 only, pads activity_base_layout by the system bar insets so content does not sit
     * under translucent bars; it relies on that view being a RelativeLayout.
     */
    @TargetApi(19)
    public void setPadding() {
        if (Build.VERSION.SDK_INT == 19) {// android 4.4
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            RelativeLayout mDrawerLayout = (RelativeLayout) findViewById(R.id.activity_base_layout);
            mDrawerLayout.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }

    public void statusBarWhite() {
        StatusBarUtil.setStatusBarWhite(this);
    }

    /**
     * Empty hook called before setContentView, so a subclass can change window flags before any
     * content exists.
     */
    public void setFullScreen() {

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setFullScreen();
        // The base layout must be set before the findView calls below, since those views live in
        // activity_base.
        setContentView(getContentView());
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mContentLayout = (FrameLayout) findView(R.id.layout_base_content);
        toolbar = (Toolbar) findView(R.id.layout_base_toolbar);
        emptyView = (EmptyView) findView(R.id.layout_base_empty_view);
        navBarLayout = (NavBarView) findViewById(R.id.layout_nav_bar);
        // The empty view starts hidden, and later calls to showProgress or showEmptyView reveal
        // it.
        emptyView.hideView();
        // 初始化Intent数据
        initBundleExtra();
        // 沉浸状态栏
        setTranslucentStatus(this, true);
        statusBarWhite();
        setPadding();
        if (showToolbar()) {
            initToolbar(toolbar);
            navBarLayout.setVisibility(View.VISIBLE);
            setNavBar();
            initTitle(navBarLayout);
            if (!toolbarOverlay()) {
                // Unless the subclass overlays the toolbar, the content frame is pushed down by
                // the nav bar height so the two do not overlap.
                mContentLayout.setPadding(0, navBarLayout.navbarHeight, 0, 0);
            }
        } else {
            if (null != toolbar)
                toolbar.setVisibility(View.GONE);
            navBarLayout.setVisibility(View.GONE);
        }

        int layout = getLayoutId();
        // A layout id of 0 means the subclass supplies no layout, and the content frame stays
        // empty.
        if (layout != 0) {
            mContentLayout.addView(LayoutInflater.from(this).inflate(layout, null));
        }

        // Runs after the subclass layout is attached so its view lookups succeed; initData comes
        // last, once the views exist.
        findViewById();
        initData(bundle);
    }


    /**
     * Zeroing every inset lets custom toolbar content span the full width, without the default
     * start and end gaps.
     */
    private void initToolbar(Toolbar toolbar) {
        if (null != toolbar) {
            toolbar.setContentInsetStartWithNavigation(0);
            toolbar.setContentInsetEndWithActions(0);
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setContentInsetsRelative(0, 0);
        }
    }

    private void setNavBar() {
        // The 56 dp height is converted to pixels with the display density, e.g. 168 px at density
        // 3.0.
        navBarLayout.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics()));
        navBarLayout.setNavBarBackgroundDrawable(getResources().getColor(R.color.navbar_white));
        navBarLayout.setTitleColor(getResources().getColor(R.color.color_b));
        navBarLayout.setSubTitleColor(getResources().getColor(R.color.color_b2));
        navBarLayout.getTitleView().setTextColor(getResources().getColor(R.color.color_b));
        navBarLayout.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_2));
        navBarLayout.setMoreDefaultResId(R.mipmap.icon_title_more);
        navBarLayout.getSubTitleView().setTextColor(getResources().getColor(R.color.color_g1));
        navBarLayout.getSubTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_4));
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_base, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("BaseActivity", "onResume > forground" + this.getClass().getSimpleName() + " isforground" + isForeground);
        if (!isForeground) {
            isForeground = true;
            Log.i("BaseActivity", "onResume > forground" + this.getClass().getSimpleName());
            AbsAppContext.getBroadcast().sendBroadcast("ACTION_IS_FORGROUND_PROCESS", 1048576);
        }
        // Every resume of any activity built on this class cancels all notifications this app has
        // posted.
        checkNotification();
    }

    /**
     * 去除所有的通知
     */
    private void checkNotification() {
        NotificationManager nm = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When this process is still in the foreground, for example while moving to another of its
        // screens, the flag stays true and no background broadcast goes out.
        if (!isForeground(BaseActivity.this)) {
            Log.i("BaseActivity", "onStop > forground to background" + this.getClass().getSimpleName());
            // Clearing the flag lets the next onResume send the foreground broadcast again.
            isForeground = false;
            AbsAppContext.getBroadcast().sendBroadcast("ACTION_IS_BACKGROUND_PROCESS", 1048576);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title must not be null, since it is converted with toString before being handed to
        // the nav bar.
        navBarLayout.setTitle(title.toString());
    }

    public void setSubTitle(CharSequence title) {
        navBarLayout.setSubtitle(title.toString());
    }

    @Override
    public boolean toolbarOverlay() {
        return false;
    }

    @Override
    public boolean showToolbar() {
        return true;
    }

    /**
     * 设置返回图标按钮
     */
    public void setBackPressed(int resId) {
        // Tapping the home icon behaves exactly like the system back action.
        navBarLayout.setHomeIcon(resId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.onBackPressed();
            }
        });
    }

    /**
     * 设置返回图标按钮
     */
    public void setBackPressed() {
        setBackPressed(R.mipmap.icon_toolbar_back);
    }

    /**
     * Layout inflated into the content frame; 0 adds nothing.
     */
    protected abstract int getLayoutId();

    /**
     * Called after the subclass layout is attached, so its views can be looked up here.
     */
    protected abstract void findViewById();

    /**
     * Called last in onCreate, with the same saved state bundle that onCreate received.
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Called before the toolbar is set up, so extras read here are available to initTitle.
     */
    protected abstract void initBundleExtra();

    /**
     * Called only when showToolbar returns true, after the nav bar has been styled.
     */
    protected abstract void initTitle(NavBarView navBarView);

    /**
     * 显示加载动画
     */
    public void showProgress() {
        emptyView.showProgress();
    }

    /**
     * 加载过程中显示文字提示
     */
    public void showProgress(String text) {
        emptyView.showProgress(text);
    }

    /**
     * 设置遮罩层的颜色
     */
    public void setEmptyViewBackGround(int color) {
        emptyView.setBackgroundColor(color);
    }

    /**
     * 隐藏遮罩层
     */
    public void hideEmptyView() {
        emptyView.hideView();
    }

    /**
     * 显示空数据
     */
    public void showEmptyView(int icon, String text, String action, View.OnClickListener listener) {
        emptyView.showEmpty();
        emptyView.setEmpty(icon, text, action, listener);
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        // Hides the keyboard only when the window's soft input state is not already set to hidden
        // and a view has focus, because the focused view supplies the window token.
        if ((getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    public static boolean isForeground(Context context) {
        // Foreground when this process has foreground importance; a missing process list counts
        // as background.
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                // The list covers running processes, so this one is found by its pid; any
                // importance other than FOREGROUND, such as visible, counts as background.
                if (info.pid == android.os.Process.myPid()
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        // The superclass handles its own actions first, and this override only adds the theme
        // change.
        super.onReceive(action, type, bundle);
        if ("ACTION_THEME_CHANGE".equals(action)) {
            // For this action the bundle must be present; a missing night key means day mode.
            if (bundle.getBoolean("night", false)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            // Recreating applies the new default night mode to this screen.
            recreate();
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        // Without this action in the filter, onReceive would never see theme changes.
        filter.addAction("ACTION_THEME_CHANGE");
    }


    /**
     * Builds the fragment from its class name with the bundle as arguments. Custom animations
     * apply only when start and end are both nonzero, so passing 0 for either disables them.
     */
    public void repalceNewFragment(Class<? extends Fragment> fragmentClass, Bundle bundle, int start, int end, int resId) {
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (start != 0 && end != 0) {
            fragmentTransaction.setCustomAnimations(start, end);
        }
        fragmentTransaction.replace(resId, fragment);
        // Allowing state loss lets the commit run after state is saved, but the change may then be
        // missing when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void repalceNewFragment(Fragment fragment, int view, int start, int end) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (start != 0 && end != 0) {
            fragmentTransaction.setCustomAnimations(start, end);
        }
        fragmentTransaction.replace(view, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Replaces whatever is in the container and tags the new fragment with passFragment, so
     * findFaragment(String) can look it up later.
     */
    public void repalceNewFragment(Fragment fragment, int id, String passFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(id, fragment, passFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void addNewFragment(Class<? extends Fragment> fragmentClass, int resId, Bundle bundle, int start, int end) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), bundle);
        if (start != 0 && end != 0) {
            fragmentTransaction.setCustomAnimations(start, end);
        }
        fragmentTransaction.add(resId, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }


    public void addNewFragment(Class<? extends Fragment> clazz, int id, Bundle bundle) {
        // Passing 0 for both animations means no custom animation is applied.
        addNewFragment(clazz, id, bundle, 0, 0);
    }

    public void addNewFragment(Fragment fragment, int passFragment, String fragmentTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A null tag falls back to an untagged add, which can only be found later by container id.
        if (fragmentTag == null) {
            fragmentTransaction.add(passFragment, fragment);
        } else {
            fragmentTransaction.add(passFragment, fragment, fragmentTag);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void addNewFragment(Fragment fragment, int passFragment, int start, int end) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (start != 0 && end != 0) {
            fragmentTransaction.setCustomAnimations(start, end);
        }
        fragmentTransaction.add(passFragment, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void removeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns the fragment currently in that container, or null if there is none.
     */
    protected Fragment findFaragment(int id) {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentById(id);
    }

    protected Fragment findFaragment(String id) {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentByTag(id);
    }


    /**
     * Hiding keeps the fragment added and its state intact; showFragment makes it visible again.
     */
    public void hideFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

}
