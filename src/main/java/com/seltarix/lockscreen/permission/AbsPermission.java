/*
 * Base for permission checkers. Subclasses say whether a permission applies on this device,
 * whether it is granted, which settings screen to open and which PermissionHelper type byte they
 * stand for. The protected helpers take the context from LockScreenSDK and answer shared
 * questions: whether a component is listed in a Settings.Secure value, and whether an intent
 * resolves to a default activity, optionally one that is also exported.
 */
package com.seltarix.lockscreen.permission;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.seltarix.lockscreen.sdk.LockScreenSDK;

public abstract class AbsPermission {
    protected static final boolean DEBUG = false;

    public abstract boolean isSupport();

    public abstract boolean isEnabled();

    public abstract Intent jumpIntent();

    public abstract byte getPermissionType();

    protected boolean checkEnablePermissionBySettings(String settingkey,String pkgname,String cn){
        boolean ret = false;
        Context ctx = LockScreenSDK.getInstance().getContext();
        ContentResolver cr = ctx.getContentResolver();
        // The value is read as flattened component names joined by ':'; a null or empty value
        // gives false.
        String enableAppList = Settings.Secure.getString(cr,settingkey);
        if (!TextUtils.isEmpty(enableAppList)){
            String[] appArr = enableAppList.split(":");
            if (appArr != null && appArr.length > 0 ){
                for (String ap:appArr){
                    if (!TextUtils.isEmpty(ap)){
                        // Entries that don't parse as a component are skipped, and a match needs
                        // both package and class equal: with "a.b/a.b.Svc:c.d/.X", pkgname "a.b"
                        // and cn "a.b.Svc", the first entry matches and true is returned at once.
                        ComponentName cname = ComponentName.unflattenFromString(ap);
                        if (cname != null){
                            String pkg = cname.getPackageName();
                            String pcn =  cname.getClassName();
                            if (pkgname.equals(pkg) && cn.equals(pcn)){
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    protected Intent getBaseIntent(String action){
        Intent mWriteIntent = new Intent();
        mWriteIntent.setAction(action);
        return mWriteIntent;
    }
    /**
     * 检查跳转页面是否可用
     */
    protected boolean checkJumpIntent(Intent intent){
        boolean ret = false;
        if (intent != null ){
            Context ctx = LockScreenSDK.getInstance().getContext();
            PackageManager pm = ctx.getPackageManager();
            if (pm != null){
                // MATCH_DEFAULT_ONLY limits resolution to activities that accept the default
                // category, which are the ones startActivity can launch for this intent.
                final ResolveInfo mInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (mInfo != null){
                    ret = true;
                }
            }
        }
        return ret;
    }
    /**
     * 检查跳转页面是否可用且已导出
     */
    protected boolean checkJumpIntentExposed(Intent intent){
        boolean ret = false;
        if (intent != null ){
            Context ctx = LockScreenSDK.getInstance().getContext();
            PackageManager pm = ctx.getPackageManager();
            if (pm != null){
                final ResolveInfo mInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                // Exported is also required, because a resolved activity of another app that is
                // not exported can't be started from this app.
                if (mInfo != null
                        && mInfo.activityInfo !=null
                        && mInfo.activityInfo.exported){
                    ret = true;
                }

            }
        }
        return ret;
    }
}
