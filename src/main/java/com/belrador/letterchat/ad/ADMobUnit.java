/*
 * Holds an AdMob unit's view size, width -1 and height 0 until changed; skip does nothing.
 */
package com.belrador.letterchat.ad;

import android.content.Context;

public class ADMobUnit extends BaseADUnit {
    public int viewWidth = -1;
    public int viewHeight = 0;

    public ADMobUnit(Context c, String unitId, String unitName) {
        super(c, unitId, unitName);
    }


    @Override
    public void skip() {

    }
}
