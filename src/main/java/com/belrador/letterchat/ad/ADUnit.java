/*
 * Wraps one ad placement by pairing a position from ADUnitEnum with an ADUnitConfig, and creates a
 * Facebook unit, an AdMob unit or both, depending on which ids are set and on config.show. getView
 * then picks the network by config.show and, in modes 1 and 2, falls back to the other network.
 * Facebook views take their data from the shared pool ADManager exposes. AdMob views use the unit
 * ADManager holds for the same position, so the manager must be set up before any view is
 * requested.
 */
package com.belrador.letterchat.ad;

import android.content.Context;
import android.text.TextUtils;

import com.belrador.letterchat.ad.config.ADUnitConfig;
import com.belrador.letterchat.ad.widgets.ADFBContentContactView;
import com.belrador.letterchat.ad.widgets.ADFBContentDrawerView;
import com.belrador.letterchat.ad.widgets.ADFBContentLockScreenView;
import com.belrador.letterchat.ad.widgets.ADFBContentStorageView;
import com.belrador.letterchat.ad.widgets.ADFBContentThreadView;
import com.belrador.letterchat.ad.widgets.ADFBSentView;
import com.belrador.letterchat.ad.widgets.ADFBSimpleView;
import com.belrador.letterchat.ad.widgets.ADFBView;
import com.belrador.letterchat.ad.widgets.ADMobView;
import com.belrador.letterchat.ad.widgets.ADUnitView;

public class ADUnit {
    public ADUnitEnum position;
    public ADUnitConfig config;
    public ADFacebookUnit facebookUnit;
    public ADMobUnit mobUnit;

    /**
     * Builds a config in mode 1, which shows Facebook first with AdMob as fallback. A network
     * whose id is null or empty gets no unit.
     */
    public ADUnit(Context context, ADUnitEnum adUnitEnum, String facebookId, String admobId) {
        position = adUnitEnum;
        config = new ADUnitConfig();
        config.show = 1;
        config.positionName = position.unitName;
        config.facebookUnitId = facebookId;
        config.admobUnitId = admobId;
        if (!TextUtils.isEmpty(facebookId)) {
            facebookUnit = createFacebookUnit(context, config);
        }
        if(!TextUtils.isEmpty(admobId)) {
            mobUnit = createAdMobUnit(context, config);
        }
    }

    /**
     * Only networks the mode can show get a unit: 1 or 2 build both, 3 builds only Facebook, and
     * any other value, including 4, builds only AdMob. An empty id still skips its network.
     */
    public ADUnit(Context context, ADUnitConfig config) {
        position = getPosition(config.positionName);
        this.config = config;
        if(config.show == 1 || config.show == 2) {
            if (!TextUtils.isEmpty(config.facebookUnitId)) {
                facebookUnit = createFacebookUnit(context, config);
            }
            if (!TextUtils.isEmpty(config.admobUnitId)) {
                mobUnit = createAdMobUnit(context, config);
            }
        } else if(config.show == 3) {
            if (!TextUtils.isEmpty(config.facebookUnitId)) {
                facebookUnit = createFacebookUnit(context, config);
            }
        } else {
            if (!TextUtils.isEmpty(config.admobUnitId)) {
                mobUnit = createAdMobUnit(context, config);
            }
        }
    }

    /**
     * Scans every constant and keeps the last one whose unitName equals posName. With no match,
     * including a null posName, it falls back to the drawer top position. For example, "AD_Sent"
     * gives ADUnit_Sent and "AD_Unknown" gives ADUnit_DrawerNavigation_Top.
     */
    public ADUnitEnum getPosition(String posName) {
        ADUnitEnum result = ADUnitEnum.ADUnit_DrawerNavigation_Top;
        ADUnitEnum[] units = ADUnitEnum.values();
        for (int i = 0; i < units.length; i++) {
            ADUnitEnum un = units[i];
            if(un.unitName.equals(posName)) {
                result = un;
            }
        }
        return result;
    }

    private ADFacebookUnit createFacebookUnit(Context context, ADUnitConfig config) {
        ADFacebookUnit facebookUnit = new ADFacebookUnit(context, config.facebookUnitId, config.positionName);
        facebookUnit.cacheCount = config.facebookCacheCount;
        facebookUnit.showCount = config.displayCount;
        // config.seconds is in seconds, and multiplying by 1000L makes the product a long, so 10
        // becomes 10000 ms without int overflow.
        facebookUnit.timeout = config.seconds * 1000L;
        return facebookUnit;
    }

    /**
     * Same as createFacebookUnit, plus the view size, which only the AdMob unit takes.
     */
    private ADMobUnit createAdMobUnit(Context context, ADUnitConfig config) {
        ADMobUnit adMobUnit = new ADMobUnit(context, config.admobUnitId, config.positionName);
        adMobUnit.viewWidth = config.admobWidth;
        adMobUnit.viewHeight = config.admobHeight;
        adMobUnit.cacheCount = config.admobCacheCount;
        adMobUnit.showCount = config.displayCount;
        adMobUnit.timeout = config.seconds * 1000L;
        return adMobUnit;
    }

    /**
     * Keeps the config and any live AdMob unit in step. Without an AdMob unit, only the config
     * changes.
     */
    public void setAdMobWH(int width, int height) {
        config.admobWidth = width;
        config.admobHeight = height;
        if(mobUnit != null) {
            mobUnit.viewWidth = config.admobWidth;
            mobUnit.viewHeight = config.admobHeight;
        }
    }

    /**
     * Applies one cache count to both networks, in the config and in whichever units exist.
     */
    public void setCacheCount(int cacheCount) {
        config.facebookCacheCount = cacheCount;
        config.admobCacheCount = cacheCount;
        if(mobUnit != null) {
            mobUnit.cacheCount = cacheCount;
        }
        if(facebookUnit != null) {
            facebookUnit.cacheCount = cacheCount;
        }
    }

    /**
     * Mode 1 tries Facebook then AdMob, mode 2 tries AdMob then Facebook, mode 3 is Facebook only
     * and mode 4 is AdMob only. The second try runs only when the first returned null. Any other
     * mode, or no ad available, gives null.
     */
    public ADUnitView getView(Context context) {
        ADUnitView adView = null;
        if(config.show == 1) {
            if(facebookUnit != null) adView = getFacebookView(context, position);
            if (adView == null && mobUnit != null) adView = getAdMobView(context, position);
        } else if(config.show == 2) {
            if(mobUnit != null) adView = getAdMobView(context, position);
            if (adView == null && facebookUnit != null) adView = getFacebookView(context, position);
        } else if(config.show == 3) {
            if(facebookUnit != null) adView = getFacebookView(context, position);
        } else if(config.show == 4) {
            if(mobUnit != null) adView = getAdMobView(context, position);
        }

        return adView;
    }

    /**
     * The item comes from ADManager's shared pool, not from this unit's facebookUnit. A null item
     * means the pool had none, and then no view is built.
     */
    public ADFBView getFacebookView(Context context, ADUnitEnum position) {
        ADFBView adView = null;
        ADItem adItem = ADManager.getInstance().getAvailableAdUnitItem();
        if(adItem != null) {
            adView = getEmptyFacebookView(context, position);
            adView.setData(adItem);
        }
        return adView;
    }

    /**
     * Maps each position to a layout class. Positions without a case, such as the two extra units,
     * get ADFBSimpleView.
     */
    public ADFBView getEmptyFacebookView(Context context, ADUnitEnum position) {
        ADFBView result = null;
        switch (position) {
            case ADUnit_DrawerNavigation_Top:
                result = new ADFBContentDrawerView(context);
                break;
            case ADUnit_MessageDetail:
                result = new ADFBContentStorageView(context);
                break;
            case ADUnit_Contact_List:
                result = new ADFBContentContactView(context);
                break;
            case ADUnit_MessageDetail_Top:
                result = new ADFBSimpleView(context);
                break;
            case ADUnit_Message_Top:
                result = new ADFBSimpleView(context);
                break;
            case ADUnit_Message_LongPress_Window:
                result = new ADFBSimpleView(context);
                break;
            case ADUnit_Thread_1:
                result = new ADFBContentThreadView(context);
                break;
            case ADUnit_Thread_2:
                result = new ADFBContentThreadView(context);
                break;
            case ADUnit_Thread_3:
                result = new ADFBContentThreadView(context);
                break;
            case ADUnit_Thread_4:
                result = new ADFBContentThreadView(context);
                break;
            case ADUnit_Thread_5:
                result = new ADFBContentThreadView(context);
                break;
            case ADUnit_Storage:
                result = new ADFBContentStorageView(context);
                break;
            case ADUnit_Sent:
                result = new ADFBSentView(context);
                break;

            case ADUnit_LockScreen:
                result = new ADFBContentLockScreenView(context);
                break;
            case ADUnit_Message_InputBox_Window:
                result = new ADFBSimpleView(context);
                break;
            default:
                result = new ADFBSimpleView(context);
                break;
        }
        return result;
    }

    /**
     * Uses the AdMob unit of the ADUnit that ADManager holds for this position, which may not be
     * this instance's own mobUnit. Returns null when that unit has no AdMob unit.
     */
    public ADMobView getAdMobView(Context context, ADUnitEnum position){
        ADMobView adView = null;
        ADUnit unit = ADManager.getInstance().getAdUnit(position);
        ADMobUnit mobUnit = unit.mobUnit;
        if (mobUnit != null) {
            adView = new ADMobView(context);
            adView.setData(mobUnit);
        }
        return adView;
    }

    /**
     * Two units are equal when position and config are equal. hashCode below combines the same two
     * fields, so equal units hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ADUnit adUnit = (ADUnit) o;

        if (position != adUnit.position) return false;
        return config != null ? config.equals(adUnit.config) : adUnit.config == null;

    }

    @Override
    public int hashCode() {
        int result = position != null ? position.hashCode() : 0;
        result = 31 * result + (config != null ? config.hashCode() : 0);
        return result;
    }
}
