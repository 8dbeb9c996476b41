/*
 * Registry that maps permission-type bytes to their checker instances, reached through a lazily
 * created singleton. The constructor registers only the floating-window checker, so lookups for
 * the other declared types return null.
 */
package com.seltarix.lockscreen.permission;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查列表
 */
public class PermissionHelper {
    //记录权限状态的类型
    public final static byte ACC_TYPE = 1;//辅助功能权限
    public final static byte FLOAT_TYPE = 2;//允许显示悬浮窗权限
    public final static byte NOTIFY_TYPE = 3;//通知栏权限
    public final static byte USAGE_TYPE = 4;//统计栏权限
    private ArrayMap<Byte,AbsPermission> mPermissionMap = null;
    private static PermissionHelper mInstance = null;

    public static PermissionHelper getInstance(){
        // Double-checked creation: the lock is taken only while the instance is still null.
        if (mInstance == null){
            synchronized (PermissionHelper.class){
                if (mInstance == null){
                    mInstance = new PermissionHelper();
                }
            }
        }
        return mInstance;
    }
    private PermissionHelper(){
        this.mPermissionMap = new ArrayMap<>();
        //目前仅注册悬浮窗权限
        mPermissionMap.put(FLOAT_TYPE,new FloatPermission());
    }

    /**
     * @param type 权限类型
     * @return 对应类型的权限检查器，未注册时为null
     */
    public AbsPermission getPermissionChecker(byte type){
        // The byte is boxed to a Byte key, which equals the boxed key stored by put.
        return mPermissionMap.get(type);
    }
    public List<AbsPermission> getPermissionList(){
        // Returns a fresh copy on each call, so changing the list doesn't touch the registry.
        return new ArrayList<>(mPermissionMap.values());
    }

    public static String getPermissionName(byte type ){
        // Any byte outside the four constants maps to "unknow".
        String ret = "unknow";
        switch (type){
            case ACC_TYPE:ret = "ACC_TYPE";break;
            case FLOAT_TYPE:ret = "FLOAT_TYPE";break;
            case NOTIFY_TYPE:ret = "NOTIFY_TYPE";break;
            case USAGE_TYPE:ret = "USAGE_TYPE";break;
        }
        return ret;
    }
}
