/*
 * Lazily created singleton that owns three V5PkgDataManager instances, each built by
 * V5PkgManagerFactory with the LockScreenSDK context. It exposes their package lists. Each getter
 * allocates a new list and has the matching manager fill it through getPkgs, so each call returns
 * a distinct list object.
 */
package com.seltarix.lockscreen.security;

import com.seltarix.lockscreen.sdk.LockScreenSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V5DataListHelper {

    private static V5DataListHelper instance;
    private static String TAG = V5DataListHelper.class.getSimpleName();

    public V5PkgDataManager mOtherChargingListManager;
    public V5PkgDataManager mOther2BeKilledListManager;
    public V5PkgDataManager mAlarmWhiteListManager;

    /**
     * Runs once, on the first getInstance call, and reads the context from LockScreenSDK for each
     * manager. The alarm white-list manager receives this class's simple name as its tag.
     */
    private V5DataListHelper() {
        // 初始化其他在充电应用列表管理器
        mOtherChargingListManager = V5PkgManagerFactory.newOtherChargingPkgsManager(LockScreenSDK.getInstance().getContext());
        // 初始化云端要杀死内存的应用列表管理器
        mOther2BeKilledListManager = V5PkgManagerFactory.newOther2BeKilledListManager(LockScreenSDK.getInstance().getContext());
        // 初始化闹钟白名单列表管理器
        mAlarmWhiteListManager = V5PkgManagerFactory.newAlarmWhiteListManager(LockScreenSDK.getInstance().getContext(), TAG);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and its three managers.
     */
    public static synchronized V5DataListHelper getInstance() {
        if (instance == null) {
            instance = new V5DataListHelper();
        }
        return instance;
    }

    /**
     * 获取云端要杀死内存的应用列表
     */
    public List<String> get2BeKillPkgs() {
        List<String> pkgs = new ArrayList<>();
        mOther2BeKilledListManager.getPkgs(pkgs);
        return pkgs;
    }

    /**
     * 获取闹钟白名单应用列表
     */
    public List<String> getAlarmPkgs() {
        List<String> pkgs = new ArrayList<>();
        mAlarmWhiteListManager.getPkgs(pkgs);
        return pkgs;
    }

    /**
     * 获取其他在充电应用列表
     */
    public List<String> getOtherLockScreenPkgs(){
        // Unlike the other getters this one uses a CopyOnWriteArrayList, so the returned list can
        // be iterated while another thread modifies it without a ConcurrentModificationException.
        CopyOnWriteArrayList<String> pkgs = new CopyOnWriteArrayList<>();
        mOtherChargingListManager.getPkgs(pkgs);
        return pkgs;
    }

}
