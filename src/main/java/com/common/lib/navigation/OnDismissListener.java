/*
 * Callback told when a NavBarView's overflow popup menu closes.
 */
package com.common.lib.navigation;

public interface OnDismissListener {
	public void onDismiss(NavBarView view);
}
