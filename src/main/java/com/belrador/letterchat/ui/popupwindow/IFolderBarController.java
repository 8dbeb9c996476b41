/*
 * Lets a view close the popup that holds it.
 */
package com.belrador.letterchat.ui.popupwindow;

public interface IFolderBarController {

    public void hidePopupWindow();
}
