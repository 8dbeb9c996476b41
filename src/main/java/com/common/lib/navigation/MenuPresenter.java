package com.common.lib.navigation;

/**
 * Shows a NavBarMenu's items and reports back through its Callback.
 */
public interface MenuPresenter {

    public void setCallback(Callback callback);

    /**
     * Rebuilds the shown items from the menu; cleared means the old ones are dropped first.
     */
    public void updateMenuView(boolean cleared);

    public interface Callback {

        /**
         * Called when the shown menu has closed.
         */
        public void onCloseMenu(NavBarMenu menu, boolean allMenusAreClosing);

        /**
         * Called when an enabled item was clicked, before the menu closes.
         */
        public void onClickMenuItem(NavBarMenu menu, NavBarMenuItem item);
    }
}
