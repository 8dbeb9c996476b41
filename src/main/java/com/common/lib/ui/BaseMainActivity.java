/*
 * Builds a shared activity frame (toolbar, navigation bar, empty/progress view and a content
 * container) and then hands off to subclass hooks in a fixed order: initBundleExtra, initTitle
 * (only when showToolbar is true), findViewById, then initData. The subclass layout from
 * getLayoutId is inflated into the container before findViewById runs. A static flag tracks
 * whether the app is in the foreground and broadcasts each change on resume and stop. A
 * theme-change broadcast switches night mode and recreates the page. Fragment helpers wrap single
 * transactions, each committed allowing state loss.
 */
package com.common.lib.ui;

import android.annotation.TargetApi;
import android.app.Activity;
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


/**
 * 各个Activity基类
 *
 */

public abstract class BaseMainActivity extends AbsActivity implements
        DataBroadcast.DataBroadcasterListener,ToolbarController, IBroadcast {

	/**
	 * Set in onCreate and read by hideKeyboard, so hideKeyboard needs onCreate to have run.
	 */
	protected InputMethodManager inputManager;
	/**
	 * Container in the base layout that receives the layout from getLayoutId.
	 */
	protected FrameLayout mContentLayout;
	/**
	 * Styled by setNavBar and passed to initTitle; setTitle, setSubTitle and setBackPressed all
	 * dereference it, so they need onCreate to have run first.
	 */
	public NavBarView navBarLayout;
	protected Toolbar toolbar;
	/**
	 * Hidden at the start of onCreate; showProgress, showEmptyView and hideEmptyView switch its
	 * state afterwards.
	 */
	protected EmptyView emptyView;



    /**
     * 初始化
     *
     */
    protected abstract void initBundleExtra();


    /**
     * 初始化数据
     *
     */
    protected abstract void initData(Bundle savedInstanceState);


	/**
	 * Acts only on API 19, where it tints the status bar with color_b2 and leaves the navigation
	 * bar untinted; on other versions it does nothing.
	 */
	@TargetApi(19)
	public void setTranslucentStatus(Activity activity, boolean on) {
		if (Build.VERSION.SDK_INT == 19) {
			SystemBarTintManager tintManager = new SystemBarTintManager(activity);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(false);
			tintManager.setStatusBarTintColor(activity.getResources().getColor(R.color.color_b2));
		}
	}

	/**
	 * Also acts only on API 19, padding the base root by the top, right and bottom system bar
	 * insets that the tint manager reports.
	 */
	@TargetApi(19)
	public void setPadding() {
		if (Build.VERSION.SDK_INT == 19) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			// The cast requires the view with id activity_base_layout to be a RelativeLayout.
			RelativeLayout mDrawerLayout = (RelativeLayout) findViewById(R.id.activity_base_layout);
			mDrawerLayout.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
		}
	}

	public void statusBarWhite(){
		StatusBarUtil.setStatusBarWhite(this);
	}

	/**
	 * Called in onCreate before setContentView, so an override can change window settings before
	 * the content view is installed; it does nothing here.
	 */
	public void setFullScreen() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen();
		// Installs the base frame; every findView lookup below depends on it.
		setContentView(getContentView());
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mContentLayout = findView(R.id.layout_base_content);
		toolbar = findView(R.id.layout_base_toolbar);
		emptyView = findView(R.id.layout_base_empty_view);
		navBarLayout = (NavBarView) findViewById(R.id.layout_nav_bar);
		// Hidden before any subclass hook runs, so the content shows unless a subclass later calls
		// showProgress or showEmptyView.
		emptyView.hideView();
		initBundleExtra();
		//设置透明状态栏
		setTranslucentStatus(this, true);
		statusBarWhite();
		setPadding();
		// When showToolbar returns false, both bars are hidden and initTitle is never called.
		if (showToolbar()) {
			initToolbar(toolbar);
			navBarLayout.setVisibility(View.VISIBLE);
			setNavBar();
			initTitle(navBarLayout);
			if (!toolbarOverlay()) {

			}
		}else {
			if(toolbar !=null)
				toolbar.setVisibility(View.GONE);
			navBarLayout.setVisibility(View.GONE);
		}
		// A value of 0 means the subclass adds no layout of its own.
		int layoutId = getLayoutId();
		if (layoutId != 0) {
			mContentLayout.addView(LayoutInflater.from(this).inflate(layoutId, null));
		}
		// Runs after the inflation, so subclasses can look up views from their own layout here.
		findViewById();
		initData(savedInstanceState);
	}

	/**
	 * Clears every content inset so the navigation bar inside the toolbar can start at the left
	 * edge and run to the right edge.
	 */
	private void initToolbar(Toolbar toolbar){
		if(toolbar !=null){
			toolbar.setContentInsetStartWithNavigation(0);
			toolbar.setContentInsetEndWithActions(0);
			toolbar.setContentInsetsAbsolute(0,0);
			toolbar.setContentInsetsRelative(0,0);
		}
	}

	private void setNavBar() {
		// Converts 56 dp to pixels; for example, a display density of 3.0 gives 168 px.
		navBarLayout.setHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics()));
		navBarLayout.setNavBarBackgroundDrawable(getResources().getColor(R.color.navbar_white));
		navBarLayout.setTitleColor(getResources().getColor(R.color.color_b));
		navBarLayout.setSubTitleColor(getResources().getColor(R.color.color_b2));
		navBarLayout.getTitleView().setTextColor(getResources().getColor(R.color.color_b));
		navBarLayout.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_2));
		navBarLayout.setMoreDefaultResId(R.mipmap.icon_title_more);
		navBarLayout.getSubTitleView().setTextColor(getResources().getColor(R.color.color_g1));
		navBarLayout.getSubTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_4));
	}

	/**
	 * 初始化绑定Id
	 *
	 */
	protected abstract void findViewById();

	/**
	 * 初始化标题栏
	 *
	 */
	protected abstract void initTitle(NavBarView titleBar);

	/**
	 * 设置基础层布局
	 *
	 */
	@Override
	protected View getContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_base_main, null);
	}

	/**
	 * 设置执行布局资源
	 * 
	 */
	protected abstract int getLayoutId();


	/**
	 * Shared by every instance in the process; it becomes true on the first resume and is reset by
	 * onStop only when the app leaves the foreground.
	 */
	public static boolean isForeground = false;

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("BaseActivity","onResume > forground"+getClass().getSimpleName()+" isforground"+isForeground);
		// Only the false-to-true change sends the broadcast, so resuming another activity of the
		// app does not send it again.
		if(!isForeground){
			isForeground = true;
			Log.i("BaseMainActivity","onResume > forground"+getClass().getSimpleName());
			AbsAppContext.getBroadcast().sendBroadcast("ACTION_IS_FORGROUND_PROCESS", 1048576);
		}
		checkNotification();
	}

	/**
	 * Cancels every notification this app has shown, each time any of its activities resumes.
	 */
	private void checkNotification() {
		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// After a stop, the flag is reset only when this process is no longer in the foreground,
		// so moving to another page of this app keeps it set.
		if(!isForeground(this)){
			Log.i("BaseMainActivity","onStop > forground to background"+getClass().getSimpleName());
			isForeground =false;
			AbsAppContext.getBroadcast().sendBroadcast("ACTION_IS_BACKGROUND_PROCESS", 1048576);
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// The title must not be null, since it is converted with toString.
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
	 * Uses an icon resource as the home item, and a tap calls onBackPressed.
	 */
	public void setBackPressed(int res) {
		navBarLayout.setHomeIcon(res,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Uses text drawn in color_grey_1 as the home item instead of an icon.
	 */
	public void setBackPressed(String backIcon){
		navBarLayout.setHomeText(backIcon,R.color.color_grey_1,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void setBackPressed(){
		// The back glyph comes from the font_icon_back string and goes through the text variant.
		String backIcon = getString(R.string.font_icon_back);
		setBackPressed(backIcon);
	}


	public void showProgress() {
		emptyView.showProgress();
	}

	public void showProgress(String msg) {
		emptyView.showProgress(msg);
	}
	

	public void setEmptyViewBackGround(int color) {
		emptyView.setBackgroundColor(color);
	}
	
	public void hideEmptyView() {
		emptyView.hideView();
	}
	
	public void showEmptyView(int resId, String msg, String btnText, View.OnClickListener listener) {
		// Switches the view to its empty state before filling in the image, message and button.
		emptyView.showEmpty();
		emptyView.setEmpty(resId, msg, btnText, listener);
	}
	
	protected void hideKeyboard() {
		// Skips the hide when the window's soft input state is already set to hidden.
		if ((getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			// The window token comes from the focused view, so nothing happens when no view has
			// focus.
			if (getCurrentFocus() != null){
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public static boolean isForeground(Context context) {
		// Delegates to BaseActivity; onStop uses the result to decide whether the app went to the
		// background.
		return BaseActivity.isForeground(context);
	}

	/**
	 * 主题变化时切换夜间模式并重建页面
	 */
	@Override
	public void onReceive(String action, int progress, Bundle bundle) {
		super.onReceive(action, progress, bundle);
		if ("ACTION_THEME_CHANGE".equals(action)) {
			// A missing night key counts as false and selects day mode; the bundle must not be
			// null for this action.
			if (bundle.getBoolean("night", false)) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
			}
			// Recreating runs onCreate again, so the new night mode applies to the whole frame.
			recreate();
		}
	}

	@Override
	public void setBroadcastFilter(IntentFilter filter) {
		// Keeps the actions the superclass registers and adds the theme action.
		super.setBroadcastFilter(filter);
		//主题颜色变化
		filter.addAction("ACTION_THEME_CHANGE");
	}

	/**
	 * 替换页面
	 *
	 * @param cls
	 * @param bundle
	 */
	public void repalceNewFragment(Class<? extends Fragment> cls, Bundle bundle, int enter, int exit, int layoutId) {
		// Creates the fragment by class name with the bundle as its arguments.
		Fragment fragment = Fragment.instantiate(this, cls.getName(), bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Animations are set only when enter and exit are both non-zero; if either is 0, no
		// animation is used.
		if (enter != 0 && exit != 0) {
			ft.setCustomAnimations(enter, exit);
		}
		ft.replace(layoutId, fragment);
		// Allowed after the state has been saved without throwing, but the change may be lost if
		// the activity is later restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 替换新页面
	 *
	 * @param fragment
	 * @param layoutId
	 * @param enter
	 * @param exit
	 */
	public void repalceNewFragment(Fragment fragment, int layoutId, int enter , int exit) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (enter != 0 && exit != 0) {
			ft.setCustomAnimations(enter, exit);
		}
		ft.replace(layoutId, fragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 替换新页面
	 *
	 */
	public void repalceNewFragment(Fragment fragment, int layoutId, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A replace with a tag and no animation, so the fragment can be found later through
		// findFaragment(String).
		ft.replace(layoutId, fragment, tag);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 增加新Fragment
	 * 
	 * @param clazz fragment
	 */
	public void addNewFragment(Class<? extends Fragment> clazz, int layoutId, Bundle args, int enter, int exit) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment fragment = Fragment.instantiate(this, clazz.getName(), args);
		if (enter != 0 && exit != 0) {
			ft.setCustomAnimations(enter, exit);
		}
		ft.add(layoutId, fragment);
		ft.commitAllowingStateLoss();
	}
	
	public void addNewFragment(Class<? extends Fragment> clazz, int layoutId, Bundle args) {
		// Passing 0 for enter and exit means no animation.
		addNewFragment(clazz, layoutId, args, 0, 0);
	}
	
	public void addNewFragment(Fragment fragment, int layoutId, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A null tag adds the fragment without a tag.
		if (tag == null) {
			ft.add(layoutId, fragment);
		} else {
			ft.add(layoutId, fragment, tag);
		}

		ft.commitAllowingStateLoss();
	}

	public void addNewFragment(Fragment fragment, int layoutId, int enter , int exit) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (enter != 0 && exit != 0) {
			ft.setCustomAnimations(enter, exit);
		}
		ft.add(layoutId, fragment);
		ft.commitAllowingStateLoss();
	}

	public void removeFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(fragment);
		ft.commitAllowingStateLoss();
	}

	protected Fragment findFaragment(int id){
		FragmentManager manage = getSupportFragmentManager();
		// Returns null when no fragment is in that container.
		return manage.findFragmentById(id);
	}

	protected Fragment findFaragment(String tag){
		FragmentManager manage = getSupportFragmentManager();
		return manage.findFragmentByTag(tag);
	}

	public void hideFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Hiding keeps the fragment added and only hides its view; showFragment reverses it.
		ft.hide(fragment);
		ft.commitAllowingStateLoss();
	}

	public void showFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(fragment);
		ft.commitAllowingStateLoss();
	}
}
