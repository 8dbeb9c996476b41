package com.common.lib.navigation;

/**
 * Receives the clicks on the nav bar's action items and on its popup items.
 */
public interface MenuItemListener {

    public boolean onOptionsItemSelected(NavBarMenuItem item);

}
