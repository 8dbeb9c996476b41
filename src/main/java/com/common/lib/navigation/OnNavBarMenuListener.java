/*
 * Lets a screen fill a NavBarView's menu and adjust it before the popup shows.
 */
package com.common.lib.navigation;

public abstract interface OnNavBarMenuListener extends MenuItemListener {

	public abstract void onCreateOptionsMenu(NavBarMenu menu);

	public abstract void onPrepareOptionsMenu(NavBarMenu menu);

}
