/*
 * Contract for closing, opening, and enabling or disabling a navigation drawer.
 */
package com.belrador.letterchat.ui.activities.navigation;

public interface IDrawerController {

    public void closeDrawer();
    public void openDrawer();
    public void disableDrawer(boolean disable);

}
