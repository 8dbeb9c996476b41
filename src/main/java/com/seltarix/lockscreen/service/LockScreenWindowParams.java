/*
 * Builds WindowManager.LayoutParams for overlay windows: a full-screen content window chosen by
 * SDK level, a strip as tall as the status bar, and a touch-ignoring copy of the content window.
 * Every variant uses TYPE_SYSTEM_ERROR, portrait orientation, zero dim, top gravity, a transparent
 * format and the caller's package name. Each also sets flags that show the window over the
 * keyguard and ask for it to be dismissed. LockScreenFloatViewService passes getContentParams to
 * addView.
 */
package com.seltarix.lockscreen.service;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class LockScreenWindowParams {

	/**
	 * @return 全屏悬浮窗参数
	 */
	public static WindowManager.LayoutParams getContentParams(Context context) {
		WindowManager.LayoutParams params;
		// Below KITKAT (API 19) the first builder is used, and from 19 up the second.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			params = getBelow4_3_Normal_Params(context);
		} else {
			params = getAbove4_4_Normal_Params(context);
		}

		return params;
	}

	/**
	 * @return 状态栏高度的悬浮窗参数
	 */
	public static WindowManager.LayoutParams getStatusbarParams(Context context) {
		// Gives 0 when the platform has no status_bar_height dimen, which makes a zero-height
		// window.
		int statusHeight = getStatusBarHeight(context);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.TRANSPARENT;
		params.height = statusHeight;
		// NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input, and touches outside the strip, go to
		// the windows beneath it.
		params.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// The two version blocks overlap. From API 19 both run and the translucent flags are ORed
		// twice, which changes nothing. On API 16 to 18 only the second runs, adding FULLSCREEN
		// but not IMMERSIVE_STICKY.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

			params.systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		if (Build.VERSION.SDK_INT >= 16) {
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			params.systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// TYPE_SYSTEM_ERROR puts the window above ordinary app windows and requires the
		// system-alert-window permission.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		params.dimAmount = 0;
		params.gravity = Gravity.TOP;
		params.packageName = context.getPackageName();

		return params;
	}

	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int result = 0;
		int resourceId = res.getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			result = res.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private static WindowManager.LayoutParams getAbove4_4_Normal_Params(Context context) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.TRANSPARENT;
		// Unlike the status-bar params, this window takes focus and touches, so it captures input
		// while it is shown.
		params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// getContentParams calls this builder only from API 19 up, so both conditional blocks
		// below always run.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			params.systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		if (Build.VERSION.SDK_INT >= 16) {
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			params.systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// Same window type as the other builders, so all variants stack at the same layer.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		params.dimAmount = 0;
		params.gravity = Gravity.TOP;
		params.packageName = context.getPackageName();

		return params;
	}

	private static WindowManager.LayoutParams getBelow4_3_Normal_Params(Context context) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.format = PixelFormat.TRANSPARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Beyond the API 19 flags, this adds LAYOUT_IN_SCREEN and NOT_TOUCH_MODAL and sets the
		// translucent and immersive bits without version checks.
		params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		// systemUiVisibility starts at 0 on a new LayoutParams, so this |= sets the first bit.
		params.systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

		params.systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		params.dimAmount = 0;
		params.gravity = Gravity.TOP;
		params.packageName = context.getPackageName();
		return params;
	}

	/**
	 * Copies the content params for the current SDK level and adds NOT_TOUCHABLE, so touches pass
	 * through the window. Its width and height stay MATCH_PARENT.
	 */
	public static WindowManager.LayoutParams getOnePxParams(Context mContext) {
		WindowManager.LayoutParams result = getContentParams(mContext);
		result.flags = result.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		return result;
	}
}
