/*
 * Static lookup of fixed key strings by numeric list id. V5PkgManagerFactory passes these ids as
 * the key number of each package-list manager. getSafeKey maps only ids 5 and 6 to a string, and
 * returns null for any other id.
 */
package com.seltarix.lockscreen.security;

public class LockScreenKManager {
    private static final String TAG;
    protected static final boolean DEBUG;
    public static final int OTHER_MOBILE_CHARGING_NUM = 5;
    public static final int MOBILE_CHARING_ALARM_WHITE_LIST = 6;
	public static final int GAMEBOOSTER_PAYMENT_WHITE_LIST = 7;

    static {
        TAG = "KeyManager";
        DEBUG = false;
    }

    public static String getSafeKey(final int fileName) {
         String mKey = null;
        switch (fileName) {
            case 5:
                mKey = "j8CyoZGd";
                break;
            case 6:
                mKey = "k2LMaMis";
                break;
            // GAMEBOOSTER_PAYMENT_WHITE_LIST (7) also falls here, so its key is null.
            default:
                break;
        }



        return mKey;
    }
	public static String getClockK(){
		return "*#13o-69";
	}
}
