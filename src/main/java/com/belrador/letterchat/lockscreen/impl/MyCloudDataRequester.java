package com.belrador.letterchat.lockscreen.impl;

import com.seltarix.lockscreen.sdk.impl.CloudDataRequester;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnit;
import com.belrador.letterchat.ad.ADUnitEnum;

/**
 * Nothing is fetched from a cloud. Ints and strings always return the default, and booleans are
 * derived from the lock screen ad unit.
 */
public class MyCloudDataRequester implements CloudDataRequester {
    /**
     * 获取云端整型数据
     *
     * @param key          数据key
     * @param defaultValue 默认数值
     * @return 数据value
     */
    @Override
    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }

    /**
     * 获取云端字符串数据
     *
     * @param key          数据key
     * @param defaultValue 默认数值
     * @return 数据value
     */
    @Override
    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    /**
     * 获取云端布尔数据
     *
     * @param key          数据key
     * @param defaultValue 默认数值
     * @return 数据value
     */
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // With no ad unit, every key is false. With a unit, extra 1 enables smart boost, 2 enables
        // smart lock and 3 enables both. Any other key keeps defaultValue.
        boolean res = defaultValue;
        ADUnit adUnit = ADManager.getInstance().getAdUnit(ADUnitEnum.ADUnit_LockScreen);
        if (adUnit == null){
            res = false;
        }else {
            int extra = adUnit.config.extra;//1 充电动画 2充电锁 3全部
            if (key.equals("smartBoostByCloudDataKey")){
                res = extra == 1 || extra == 3;
            }else if (key.equals("smartLockByCloudDataKey")){
                res = extra == 2 || extra == 3;
            }
        }
        return res;
    }
}
