/*
 * Creates V5PkgDataManager instances, each pairing a data file name with a LockScreenKManager key
 * id, a boolean flag and a tag. The other-charging and to-be-killed managers share
 * OTHER_MOBILE_CHARGING_NUM but use different files. Only the alarm white list takes its tag from
 * the caller and passes false for the flag.
 */
package com.seltarix.lockscreen.security;

import android.content.Context;

public class V5PkgManagerFactory {
    public static final String MOBILE_CHARGING_OTHER_APP_FILENAME = "o_m_c.dat";
    public static final String MOBILE_CHARGING_KILL_APP_FILENAME = "o_m_c_k.dat";

    public static V5PkgDataManager newOtherChargingPkgsManager(Context context) {
        return new V5PkgDataManager(context, MOBILE_CHARGING_OTHER_APP_FILENAME, LockScreenKManager.OTHER_MOBILE_CHARGING_NUM, true, "OtherChargingPkgsManager");
    }

    public static V5PkgDataManager newAlarmWhiteListManager(Context context, String tag) {
        return new V5PkgDataManager(context, "o_m_w.dat", LockScreenKManager.MOBILE_CHARING_ALARM_WHITE_LIST, false, tag);
    }

    public static V5PkgDataManager newOther2BeKilledListManager(Context context) {
        return new V5PkgDataManager(context, MOBILE_CHARGING_KILL_APP_FILENAME, LockScreenKManager.OTHER_MOBILE_CHARGING_NUM, true, "Other2BeKilledListManager");
    }

    public static V5PkgDataManager newPaymentPkgsManager(Context context) {
        // Uses id 7, for which LockScreenKManager.getSafeKey returns null.
        return new V5PkgDataManager(context, "g_p.dat", LockScreenKManager.GAMEBOOSTER_PAYMENT_WHITE_LIST, true, "PaymentPkgsManager");
    }
}
