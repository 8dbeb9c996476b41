/*
 * Base class for the main-screen tabs. It holds an optional init-finished listener and a drawer
 * controller, offers showCurrentTab as an empty hook to override, and requires subclasses to
 * implement scrollToTop.
 */
package com.belrador.letterchat.ui.activities.main;

import android.os.Bundle;

import com.common.lib.ui.BaseFragment;
import com.belrador.letterchat.ui.activities.navigation.IDrawerController;

public abstract class MainTabFragment extends BaseFragment {
    private OnInitFinishListener listener;
    protected IDrawerController drawerController;

    public void setOnInitFinishListener(OnInitFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        if (listener != null) {
            // Posting to parentView runs the callback after the current UI message, so code a
            // subclass runs after super.init finishes first.
            parentView.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitFinis(MainTabFragment.this);
                }
            });
        }
    }

    public void setController(IDrawerController drawerController) {
        this.drawerController = drawerController;
    }

    public void showCurrentTab() {

    }

    public abstract void scrollToTop();

    public interface OnInitFinishListener {
        void onInitFinis(MainTabFragment fragment);
    }

}
