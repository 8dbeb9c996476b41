/*
 * Keeps a bounded list of ready ad items, drops expired ones and destroys their ads as they leave.
 * A background HandlerThread runs checkTimeOut once an hour and reschedules itself. put,
 * checkTimeOut, getRandomItem and remove synchronize on the pool, so the hourly sweep and callers
 * do not interleave. Changes are reported to the optional listener.
 */
package com.belrador.letterchat.ad;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdItemsPool {
    List<ADItem> list = new ArrayList<ADItem>();
    private AdItemsPoolListener listener;

    /**
     * Reposts itself after each sweep, so sweeps repeat every 3600 * 1000 ms, one hour, for as
     * long as the thread runs.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            checkTimeOut();
            handler.postDelayed(timeoutRunnable, 3600 * 1000);
        }
    };

    HandlerThread handlerThread;
    Handler handler;
    public AdItemsPool() {
        handlerThread = new HandlerThread("ad_check_timeout");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.postDelayed(timeoutRunnable, 3600 * 1000);
    }

    public void setAdItemsPoolListener(AdItemsPoolListener adItemsPoolListener) {
        listener = adItemsPoolListener;
    }

    /**
     * An expired item is only removed, not added back. When the list reaches 81 entries, the entry
     * at index 0 is removed and its ad destroyed. The listener is called even when nothing
     * changed.
     */
    public synchronized void put(ADItem addItem) {
        // 重复添加则移到列表末尾
        list.remove(addItem);
        if(!addItem.isTimeout()) {
            list.add(addItem);
            // 长度控制在80个以内
            if(list.size() > 80) {
                ADItem item = list.get(0);
                remove(item);
            }
        }
        if(listener != null) listener.onItemChanged(this);
    }

    public synchronized void checkTimeOut() {
        if(!list.isEmpty()) {
            List<ADItem> timeoutList = new ArrayList<>();
            // Iterates over a copy because remove changes list, and removing from a list while
            // iterating over it would break the loop.
            timeoutList.addAll(list);
            boolean bChanged = false;
            for (ADItem item :
                    timeoutList) {
                if(item.isTimeout()) {
                    remove(item);
                    bChanged = true;
                }
            }
            timeoutList.clear();
            // 列表有变化则通知监听者
            if(bChanged && listener != null) listener.onItemChanged(this);
        }
    }

    /**
     * Picks random indexes until it finds an item that has not expired. Each expired item it hits
     * is removed, with one listener call per removal. Returns null once the list is empty; if it
     * was empty from the start, the log shows index -1.
     */
    public synchronized ADItem getRandomItem() {
        ADItem addItem = null;
        int index = -1;
        while (!list.isEmpty()) {
            index = random(list.size());
            addItem = list.get(index);
            if(addItem.isTimeout()) {
                remove(addItem);
                addItem = null;
                // 列表有变化则通知监听者
                if(listener != null) listener.onItemChanged(this);
            } else
                break;
        }
        Log.e("Ads", "ADItemsPool count:" + list.size() + " index:" + index + " item:" + (addItem != null ? addItem.adUnitName : "") + " " + (addItem != null ? addItem.adId : ""));
        return addItem;
    }

    /**
     * Returns a value from 0 to bound - 1. nextInt throws for a bound of 0 or less, so callers
     * pass a non-empty size.
     */
    public int random(int bound) {
        Random rand = new Random();
        int randomNum = rand.nextInt(bound);
        return randomNum;
    }

    /**
     * Also works for items not in the list. A null item only leaves the list. Errors from destroy
     * are printed and ignored.
     */
    public synchronized void remove(ADItem adItem) {
        list.remove(adItem);
        if(adItem != null) {
            if(adItem.ad != null) {
                try {
                    adItem.ad.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int count() {
        return list.size();
    }

    public interface AdItemsPoolListener {
        public void onItemChanged(AdItemsPool pool);
    }
}
