/*
 * Shows the navigation layout in a popup that closes when its root view is tapped. The layout can
 * also close the popup through the IFolderBarController it is given. The refresh and update calls
 * pass straight through to the layout.
 */
package com.belrador.letterchat.ui.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.belrador.letterchat.ui.activities.navigation.NavigationLayout;

public class FolderBarWindow extends BaseCustomWindow implements IFolderBarController{

    /**
     * Assigned from getCustomLayout during the superclass constructor, so it must keep no field
     * initializer, or the initializer would reset it afterwards.
     */
    NavigationLayout layout;

    public FolderBarWindow(Context context, View clickView,boolean focusable) {
        super(context, clickView,focusable);
    }

    public FolderBarWindow(Context context, View clickView, int width, int height, boolean focusable) {
        super(context, clickView, width, height, focusable);
    }


    @Override
    protected void initWindowView(View windowRootView, PopupWindow popupWindow) {
        windowRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    @Override
    public View getCustomLayout() {
        layout = new NavigationLayout(mContext);
        // Registering this window lets the layout call hidePopupWindow, which hides this popup.
        layout.setFolderBarController(this);
        return layout;
    }

    public void refreshAccountFolder(){
        layout.refreshAccountFolder();
    }

    public void refreshAccountFolderWithAddAccount(){
        layout.refreshAccountFolderWithAddAccount();
    }

    public void updateNavigationLayout(){
        layout.update();
    }

    @Override
    public void hidePopupWindow() {
        hide();
    }
}
