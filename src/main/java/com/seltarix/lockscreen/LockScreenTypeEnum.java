/*
 * Lock-screen display modes with numeric codes. getEnumByCode scans every value and returns NONE
 * when nothing matches, so 3 gives NONE.
 */
package com.seltarix.lockscreen;

public enum LockScreenTypeEnum {
    NONE(-1),
    ACTIVITY(1),
    FLOAT_VIEW(2);
    public final int code;
    LockScreenTypeEnum(int code) {
        this.code = code;
    }

    public static LockScreenTypeEnum getEnumByCode(int code) {
        LockScreenTypeEnum[] lstes = LockScreenTypeEnum.values();
        for (LockScreenTypeEnum lste : lstes) {
            if (lste.code == code) {
                return lste;
            }
        }
        return NONE;
    }
}
