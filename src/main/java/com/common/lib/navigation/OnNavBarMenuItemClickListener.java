package com.common.lib.navigation;

/**
 * Interface definition for a callback to be invoked when a menu item is
 * clicked.
 */
public interface OnNavBarMenuItemClickListener {

	/**
	 * Called when a menu item has been invoked.
	 * 
	 * @param item
	 *            The item that was clicked
	 */
	public boolean onMenuItemClick(NavBarMenuItem item);
}
