/*
 * Registry of ad placements: a single lazily created instance maps each ADUnitEnum unitName to an
 * ADUnit. initUnit(Context) fills the map with a fixed local set, while initUnit(Context,
 * ADConfig) rebuilds it from server data, keeping existing units whose config matches, creating
 * the rest and cancelling loads on dropped ones. Callers look units up by position, or ask for any
 * ready ad through getAvailableAdUnitItem, which draws from a random unit with queued ads and
 * falls back to the AdItemsPool that ADFacebookUnit fills on every load. A separate start/stop
 * pair runs the lock screen service together with a time-tick receiver.
 */
package com.belrador.letterchat.ad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.belrador.letterchat.ad.config.ADConfig;
import com.belrador.letterchat.ad.config.ADUnitConfig;
import com.belrador.letterchat.ad.widgets.ADUnitView;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.lockscreen.LockScreenService;
import com.belrador.letterchat.lockscreen.TimeTickReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ADManager {

    private static ADManager instance;
    /**
     * Copied from ADConfig by the server-driven initUnit; the local initUnit leaves it unchanged.
     */
    public long updatePeriod;
    /**
     * True after the local initUnit, false after the server-driven one.
     */
    public boolean useLocalData;
    /**
     * Keyed by ADUnitEnum.unitName; a position counts as registered only while it has an entry
     * here.
     */
    private Map<String, ADUnit> localADUnitMap = new HashMap<>();
    /**
     * Holds backup items from every Facebook unit's loads, served when no unit has queued ads.
     */
    public AdItemsPool recycleBin = new AdItemsPool();

    private ADManager() {


    }

    public static ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }
        return instance;
    }


    /**
     * 初始化本地缓存
     *
     * @param context
     */
    public void initUnit(Context context) {
        // Clearing the map means a repeat call rebuilds the set rather than adding to it.
        useLocalData = true;
        this.context = context;
        localADUnitMap.clear();

        // The Google Mobile Ads SDK is initialized before any unit is created.
        MobileAds.initialize(AppContext.getInstance(), "YOUR_ADMOB_APP_ID");


        ADUnit adUnit = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_DrawerNavigation_Top, "YOUR_FB_PLACEMENT_ID_DRAWER_TOP", null);
        adUnit.setAdMobWH(308, 80);

        ADUnit adUnit1 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_MessageDetail, "YOUR_FB_PLACEMENT_ID_MESSAGE_DETAIL", null);
        ADUnit adUnit2 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_Message_Top, "YOUR_FB_PLACEMENT_ID_MESSAGE_TOP", null);
        ADUnit adUnit3 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_Message_LongPress_Window, "YOUR_FB_PLACEMENT_ID_LONG_PRESS_WINDOW", null);
        ADUnit adUnit4 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_Message_InputBox_Window, "YOUR_FB_PLACEMENT_ID_INPUT_BOX_WINDOW", null);

        ADUnit t1 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_Thread_1, "YOUR_FB_PLACEMENT_ID_THREAD_1", null);
        // Each thread position sets config.show to 3, which adUnitAvailable treats as enabled
        // because it is nonzero; extra is 8 here and 10 for the other thread positions.
        t1.config.show = 3;
        t1.config.extra = 8;

        ADUnit t2 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_Thread_2, "YOUR_FB_PLACEMENT_ID_THREAD_2", null);
        t2.config.show = 3;
        t2.config.extra = 10;

        ADUnit t3 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_Thread_3, "YOUR_FB_PLACEMENT_ID_THREAD_3", null);
        t3.config.show = 3;
        t3.config.extra = 10;


        ADUnit t4 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_Thread_4, "YOUR_FB_PLACEMENT_ID_THREAD_4", null);
        t4.config.show = 3;
        t4.config.extra = 10;

        ADUnit t5 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_Thread_5, "YOUR_FB_PLACEMENT_ID_THREAD_5", null);
        t5.config.show = 3;
        t5.config.extra = 10;
        t5.config.extra2 = 0;

        ADUnit msgTop = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_MessageDetail_Top, "YOUR_FB_PLACEMENT_ID_MESSAGE_DETAIL_TOP", null);

        ADUnit adUnit5 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_Storage, "YOUR_FB_PLACEMENT_ID_STORAGE", null);
        ADUnit adUnit6 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_Sent, "YOUR_FB_PLACEMENT_ID_SENT", null);

        ADUnit adUnit7 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_LockScreen, "YOUR_FB_PLACEMENT_ID_LOCK_SCREEN", null);
        // Only the lock screen unit gets a cache count of 0; it and the drawer unit are the only
        // ones given an AdMob size.
        adUnit7.config.extra = 2;
        adUnit7.setAdMobWH(-1, 132);
        adUnit7.setCacheCount(0);

        ADUnit adUnit8 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_Contact_List, "YOUR_FB_PLACEMENT_ID_CONTACT_LIST", null);

        ADUnit extra1 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_Unit_Extra, "YOUR_FB_PLACEMENT_ID_EXTRA", null);
        ADUnit extra2 = new ADUnit(AppContext.getInstance(),ADUnitEnum.ADUnit_Unit_Extra2, "YOUR_FB_PLACEMENT_ID_EXTRA_2", null);

        // 17 units are stored, each under its position's unitName; a repeated name would keep only
        // the later unit.
        localADUnitMap.put(adUnit.position.unitName, adUnit);
        localADUnitMap.put(adUnit1.position.unitName, adUnit1);
        localADUnitMap.put(adUnit2.position.unitName, adUnit2);
        localADUnitMap.put(adUnit3.position.unitName, adUnit3);
        localADUnitMap.put(adUnit4.position.unitName, adUnit4);
        localADUnitMap.put(t1.position.unitName, t1);
        localADUnitMap.put(t2.position.unitName, t2);
        localADUnitMap.put(t3.position.unitName, t3);
        localADUnitMap.put(adUnit5.position.unitName, adUnit5);
        localADUnitMap.put(adUnit6.position.unitName, adUnit6);
        localADUnitMap.put(adUnit7.position.unitName, adUnit7);
        localADUnitMap.put(adUnit8.position.unitName, adUnit8);
        localADUnitMap.put(t4.position.unitName, t4);
        localADUnitMap.put(t5.position.unitName, t5);
        localADUnitMap.put(msgTop.position.unitName, msgTop);
        localADUnitMap.put(extra1.position.unitName, extra1);
        localADUnitMap.put(extra2.position.unitName, extra2);

        toggleLockScreen(context);
    }

    private Context context;

    private TimeTickReceiver lockTimeTickReceiver;

    public interface ADLoadedListener {
        void onLoaded(ADUnitView view);
    }

    /**
     * 根据服务器更新后的数据
     *
     * @param context
     * @param config
     */
    public void initUnit(Context context, ADConfig config) {
        // With a null config the map ends up empty, since the old units are cleared below and
        // nothing is added, and every old Facebook unit is then stopped.
        useLocalData = false;
        this.context = context;

        // Snapshot of the current units so they can be reused or stopped after the map is cleared.
        List<ADUnit> tempUnitList = new ArrayList<>();
        tempUnitList.addAll(localADUnitMap.values());
        localADUnitMap.clear();

        MobileAds.initialize(AppContext.getInstance(), "YOUR_ADMOB_APP_ID");

        List<ADUnitConfig> configList = new ArrayList<>();
        // Old configs are compared with the server ones through ADUnitConfig.equals to decide what
        // to reuse.
        for (ADUnit unit : tempUnitList) {
            configList.add(unit.config);
        }

        if (config != null) {
            updatePeriod = config.updatePeriod;
            for (ADUnitConfig cfg : config.adUnitList) {
                // A show of 0 drops the position entirely, so getAdUnit returns null and
                // adUnitAvailable false for it.
                if (cfg.show == 0) {
                    continue;
                }
                // An equal config keeps the existing unit, queued ads included, found by position
                // name; if no old unit has that name, the position is left out.
                if (configList.contains(cfg)) {
                    ADUnit adUnit = null;
                    for (ADUnit unit : tempUnitList) {
                        if (unit.position.unitName.equals(cfg.positionName)) {
                            adUnit = unit;
                            break;
                        }
                    }
                    if (adUnit != null) {
                        localADUnitMap.put(cfg.positionName, adUnit);
                    }
                } else {
                    ADUnit adUnit = null;
                    adUnit = new ADUnit(AppContext.getInstance(),cfg);
                    localADUnitMap.put(cfg.positionName, adUnit);
                }

            }
        }

        // Old units no longer in the map have their pending loads cancelled so they stop
        // refilling.
        for (ADUnit unit : tempUnitList) {
            if (!localADUnitMap.containsValue(unit) && unit.facebookUnit != null) {
                unit.facebookUnit.stopLoad();
            }
        }

        toggleLockScreen(context);
    }

    public void toggleLockScreen(Context context) {
    }

    public void startLockScreenService(Context context) {
        // ACTION_TIME_TICK is sent once a minute and only to receivers registered in code, which
        // is why it is registered here.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // Kept in a field so stopLockScreenService can unregister the same instance.
        lockTimeTickReceiver = new TimeTickReceiver();
        context.registerReceiver(lockTimeTickReceiver, filter);
        Intent intent = new Intent(context, LockScreenService.class);
        context.startService(intent);
    }

    public void stopLockScreenService(Context context) {
        // The null check and reset make a second stop, or a stop without a start, skip
        // unregistering; the service stop is still sent.
        if (lockTimeTickReceiver != null) {
            context.unregisterReceiver(lockTimeTickReceiver);
            lockTimeTickReceiver = null;
        }
        Intent intent = new Intent(context, LockScreenService.class);
        context.stopService(intent);
    }


    /**
     * Returns registered thread positions in fixed order 1 to 5; if the server config hides
     * Thread_2, the list is Thread_1, Thread_3, Thread_4, Thread_5.
     */
    public List<ADUnitEnum> getThreadPosition() {
        List<ADUnitEnum> pList = new ArrayList<>();
        if (localADUnitMap.containsKey(ADUnitEnum.ADUnit_Thread_1.unitName)) {
            pList.add(ADUnitEnum.ADUnit_Thread_1);
        }
        if (localADUnitMap.containsKey(ADUnitEnum.ADUnit_Thread_2.unitName)) {
            pList.add(ADUnitEnum.ADUnit_Thread_2);
        }
        if (localADUnitMap.containsKey(ADUnitEnum.ADUnit_Thread_3.unitName)) {
            pList.add(ADUnitEnum.ADUnit_Thread_3);
        }
        if (localADUnitMap.containsKey(ADUnitEnum.ADUnit_Thread_4.unitName)) {
            pList.add(ADUnitEnum.ADUnit_Thread_4);
        }
        if (localADUnitMap.containsKey(ADUnitEnum.ADUnit_Thread_5.unitName)) {
            pList.add(ADUnitEnum.ADUnit_Thread_5);
        }
        return pList;
    }

    public ADUnit getAdUnit(ADUnitEnum position) {
        ADUnit adUnit = localADUnitMap.get(position.unitName);
        return adUnit;
    }

    public ADUnitConfig getPositionConfig(ADUnitEnum position) {
        ADUnit adUnit = getAdUnit(position);
        return adUnit != null ? adUnit.config : null;
    }


    /**
     * True only for a registered unit whose config.show is nonzero.
     */
    public boolean adUnitAvailable(ADUnitEnum position) {
        ADUnit unit = getAdUnit(position);
        return unit != null && unit.config.show != 0;
    }

    public View getView(Context context, ADUnitEnum position) {
        ADUnit unit = getAdUnit(position);
        return unit != null ? unit.getView(context) : null;
    }

    /**
     * Returns null when no registered unit has a Facebook unit with queued ads.
     */
    public ADFacebookUnit getAvailableAdUnit() {
        ADFacebookUnit moPubUnit = null;
        List<ADUnit> tempUnitList = new ArrayList<>();
        tempUnitList.addAll(localADUnitMap.values());
        // Filters the copy, not the map, leaving only units whose Facebook unit has queued ads.
        for (ADUnit unit : localADUnitMap.values()) {
            if (unit.facebookUnit == null || !unit.facebookUnit.hasAds()) {
                tempUnitList.remove(unit);
            }
        }
        if (!tempUnitList.isEmpty()) {
            // Pick units at random until one still has ads; the last pick is returned either way
            while (!tempUnitList.isEmpty()) {
                int index = random(tempUnitList.size());
                moPubUnit = tempUnitList.get(index).facebookUnit;
                tempUnitList.remove(tempUnitList.get(index));
                if (moPubUnit != null && moPubUnit.hasAds()) {
                    // skip clears the chosen unit's current ad; its queue is not empty here, so no
                    // reload starts, and the caller then takes the next ad.
                    moPubUnit.skip();
                    break;
                }
            }
            tempUnitList.clear();
        }
        return moPubUnit;
    }

    public ADItem getAvailableAdUnitItem() {
        ADFacebookUnit unit = getAvailableAdUnit();
        if (unit != null) {
            // If getNextAd finds the queue empty it returns null, and a random backup item from
            // the pool is used instead, as when no unit is ready.
            ADItem item = unit.getNextAd();
            if (item == null) {
                item = getBackupAdItem();
            }
            return item;
        } else {
            return getBackupAdItem();
        }
    }

    public int random(int max) {
        // Returns an index from 0 to max - 1; max must be positive or nextInt throws, and the
        // non-empty check in getAvailableAdUnit ensures that.
        Random r = new Random();
        int index = r.nextInt(max);
        return index;
    }

    public void checkAvailable() {
        // For each registered unit, reloads when its last batch is older than the timeout or its
        // queue is empty; each unit needs a non-null facebookUnit here.
        for (ADUnit unit : localADUnitMap.values()) {
            unit.facebookUnit.checkTimeout();
            unit.facebookUnit.checkAdsFill();
        }
    }

    public void stopLoadAd() {
        // Cancels pending loads on every unit; like checkAvailable it expects each unit to have a
        // facebookUnit.
        for (ADUnit unit : localADUnitMap.values()) {
            unit.facebookUnit.stopLoad();
        }
    }

    /**
     * Called by ADFacebookUnit for every ad it loads, so the pool also holds ads that are still
     * queued in units.
     */
    public void backupAdItem(ADItem item) {
        recycleBin.put(item);
    }

    public void removeBackupAdItem(ADItem item) {
        recycleBin.remove(item);
    }

    public ADItem getBackupAdItem() {
        return recycleBin.getRandomItem();
    }

}
