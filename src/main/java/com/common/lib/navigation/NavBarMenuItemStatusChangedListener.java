package com.common.lib.navigation;

/**
 * Told after a menu item setter has stored a change that affects how the item is drawn.
 */
public interface NavBarMenuItemStatusChangedListener {

    public void onMenuItemStatusChanged();

}
