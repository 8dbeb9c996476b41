/*
 * Declares three no-argument callbacks for user actions on the charging view.
 */
package com.seltarix.lockscreen.view.lockscreenview;

public interface OnMobileChargingViewOptListener {

    void onSettingClicked();

    void onAdvancedSaving();

    void onAppBoxClicked();

}
