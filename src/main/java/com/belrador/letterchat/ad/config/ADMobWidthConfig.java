/*
 * Gives an ad slot a fixed banner width. Only the drawer-top slot gets a width. Every other slot
 * gets null, so callers must check for null before reading the range.
 */
package com.belrador.letterchat.ad.config;

import com.common.lib.utils.DipPixUtil;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.application.AppConfig;
import com.belrador.letterchat.application.AppContext;

/**
 * 这个类主要是根据AdMob的要求，给各个广告位固定一个宽度
 */
public class ADMobWidthConfig {

    public static class Range {
        public int width = -1;
        public int height = 80;
    }

    /**
     * 根据广告位置名称，来包含指定的宽度
     * @param position
     * @return
     */
    public static Range getPositionRange(ADUnitEnum position) {
        // A new Range starts at width -1 and height 80. Only the matched case below overwrites the
        // width.
        Range range = new Range();
        switch (position) {
            case ADUnit_DrawerNavigation_Top :
                // Converts the screen width from pixels to dp, then subtracts 1 and 52 to get the
                // width in dp.
                range.width = DipPixUtil.px2dip(AppContext.getInstance(), AppConfig.screenWidth) - 1 - 52;
                break;

            default:
                range = null;
                break;
        }
        return range;
    }

}
