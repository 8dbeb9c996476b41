package com.common.lib.ui;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.lib.appcompat.AbsAppContext;
import com.common.lib.broadcast.DataBroadcast;
import com.common.lib.broadcast.IBroadcast;
import com.common.lib.navigation.NavBarView;

/**
 * Fragment 基础类. Inflates getLayoutId, then calls createView and init each time the view is
 * created. Registered for the actions its setBroadcastFilter adds from onCreate until onDestroy.
 */
public abstract class BaseFragment extends Fragment implements DataBroadcast.DataBroadcasterListener, IBroadcast {

    /**
     * The inflated layout; set before createView is called.
     */
    protected View parentView;

    /**
     * The activity's nav bar, once invokeToolbar has handed it to this fragment.
     */
    protected NavBarView toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        setBroadcastFilter(filter);
        AbsAppContext.getBroadcast().registerReceiver(this, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(getLayoutId(), container, false);
        // The activity's nav bar is known from the start; invokeToolbar later sets it up.
        toolbar = activityNavBar();
        // Views are bound first, so init can use them.
        createView(inflater, container, parentView, savedInstanceState);
        init(savedInstanceState);
        return parentView;
    }

    @Override
    public void onDestroy() {
        AbsAppContext.getBroadcast().unregisterReceiver(this);
        super.onDestroy();
    }

    public abstract int getLayoutId();

    /**
     * 绑定View
     */
    public abstract void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState);

    /**
     * 初始化数据
     */
    public abstract void init(Bundle savedInstanceState);

    /**
     * Takes over the activity's nav bar: it is cleared and then set up by initTitle. Does nothing
     * when the activity has no nav bar.
     */
    public void invokeToolbar() {
        NavBarView navBar = activityNavBar();
        if (navBar != null) {
            toolbar = navBar;
            toolbar.resetLayout();
            initTitle(toolbar);
        }
    }

    /**
     * Whether the activity should hand its nav bar to this fragment; true here.
     */
    public boolean needInvokeToolbar() {
        return true;
    }

    /**
     * Key events the activity passes on; true consumes the event. Nothing is consumed here.
     */
    public boolean onKeyDownInFragment(int keyCode, KeyEvent event) {
        return false;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    /**
     * Replaces this fragment with a new one of the given class in the same container.
     */
    public void repalceNewFragment(Class<? extends Fragment> fragmentClass, Bundle bundle, int enter, int exit) {
        Fragment fragment = Fragment.instantiate(getActivity(), fragmentClass.getName(), bundle);
        getFragmentManager().beginTransaction().setCustomAnimations(enter, exit)
                .replace(((ViewGroup) getView().getParent()).getId(), fragment).commitAllowingStateLoss();
    }

    private NavBarView activityNavBar() {
        Activity activity = getActivity();
        if (activity instanceof BaseMainActivity) {
            return ((BaseMainActivity) activity).navBarLayout;
        } else if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).navBarLayout;
        }
        return null;
    }

    /**
     * 初始化标题栏; empty here.
     */
    public void initTitle(NavBarView toolbar) {

    }

    /**
     * Adds the fragment to a container of the activity; a null tag adds it untagged.
     */
    public void addNewFragment(Fragment fragment, int layoutId, String tag) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (tag == null) {
            ft.add(layoutId, fragment);
        } else {
            ft.add(layoutId, fragment, tag);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes the fragment from this fragment's manager, allowing state loss.
     */
    public void removeFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {

    }
}
