/*
 * Lazily created singleton that reads the VIP flag from the shared common settings. On a VIP
 * change it either starts ads through the app context, or stops ad loading and reruns ad unit
 * setup with a null second argument.
 */
package com.belrador.letterchat.pay;

import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.application.AppContext;

/**
 * Vip manager.
 */

public class PayManager {
    private static PayManager instance = null;

    private PayManager() {

    }

    /**
     * Creation is locked on the class, so concurrent first calls end up sharing one instance.
     */
    public static PayManager getInstance() {
        synchronized (PayManager.class) {
            if (instance == null) {
                instance = new PayManager();
            }
        }
        return instance;
    }

    public boolean getVipStatus() {
        return AppContext.getInstance().commonSetting.getVIPStatus();
    }

    public void onVipStatusChanged(boolean isVipAd) {
        if (!isVipAd) {
            AppContext.getInstance().initAD();
        } else {
            ADManager.getInstance().stopLoadAd();
            ADManager.getInstance().initUnit(AppContext.getInstance(), null);
        }
    }
}
