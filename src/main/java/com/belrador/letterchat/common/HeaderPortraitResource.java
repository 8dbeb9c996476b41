/*
 * Looks up colour resource ids keyed by one uppercase hexadecimal character. portraitMap gives a
 * portrait background colour and statusBarMap gives a status-bar colour for the same sixteen keys.
 * Both maps are filled once in the constructor and only read afterwards. getInstance creates one
 * shared object on first call and returns it after that. Each getter falls back to
 * R.color.hear_portrait_stranger when the key is null or not in its map.
 */
package com.belrador.letterchat.common;

import com.belrador.letterchat.R;

import java.util.HashMap;

public class HeaderPortraitResource {

    private static HeaderPortraitResource instance = null;
    /**
     * Holds only the keys "0"–"9" and "A"–"F". Lookups are case-sensitive, so "a", "0A" or "" miss
     * and take the fallback colour.
     */
    HashMap<String, Integer> portraitMap = new HashMap<>();
    /**
     * Assigned in the constructor rather than at declaration, but it holds the same sixteen keys
     * as portraitMap.
     */
    HashMap<String, Integer> statusBarMap ;
    public static HeaderPortraitResource getInstance() {
        if(instance == null) {
            instance = new HeaderPortraitResource();
        }
        return instance;
    }
    public HeaderPortraitResource() {
        portraitMap.put("0", R.color.hear_portrait_0);
        portraitMap.put("1", R.color.hear_portrait_1);
        portraitMap.put("2", R.color.hear_portrait_2);
        portraitMap.put("3", R.color.hear_portrait_3);
        portraitMap.put("4", R.color.hear_portrait_4);
        portraitMap.put("5", R.color.hear_portrait_5);
        portraitMap.put("6", R.color.hear_portrait_6);
        portraitMap.put("7", R.color.hear_portrait_7);
        portraitMap.put("8", R.color.hear_portrait_8);
        portraitMap.put("9", R.color.hear_portrait_9);
        portraitMap.put("A", R.color.hear_portrait_a);
        portraitMap.put("B", R.color.hear_portrait_b);
        portraitMap.put("C", R.color.hear_portrait_c);
        portraitMap.put("D", R.color.hear_portrait_d);
        portraitMap.put("E", R.color.hear_portrait_e);
        portraitMap.put("F", R.color.hear_portrait_f);

        statusBarMap = new HashMap<>();
        statusBarMap.put("0", R.color.status_bar_0);
        statusBarMap.put("1", R.color.status_bar_1);
        statusBarMap.put("2", R.color.status_bar_2);
        statusBarMap.put("3", R.color.status_bar_3);
        statusBarMap.put("4", R.color.status_bar_4);
        statusBarMap.put("5", R.color.status_bar_5);
        statusBarMap.put("6", R.color.status_bar_6);
        statusBarMap.put("7", R.color.status_bar_7);
        statusBarMap.put("8", R.color.status_bar_8);
        statusBarMap.put("9", R.color.status_bar_9);
        statusBarMap.put("A", R.color.status_bar_a);
        statusBarMap.put("B", R.color.status_bar_b);
        statusBarMap.put("C", R.color.status_bar_c);
        statusBarMap.put("D", R.color.status_bar_d);
        statusBarMap.put("E", R.color.status_bar_e);
        statusBarMap.put("F", R.color.status_bar_f);
    }

    public int getBackgroundRes(String flag){
        int resId;
        // containsKey is checked before get, so a missing key never unboxes a null Integer. For
        // example, "A" yields R.color.hear_portrait_a, while "G" or null yields
        // R.color.hear_portrait_stranger.
        if(flag == null || !portraitMap.containsKey(flag)){
            resId = R.color.hear_portrait_stranger;
        }else {
            resId = portraitMap.get(flag);
        }
        return resId;
    }

    public int getStatusBarColorRes(String flag) {
        int resId;
        // A null or unknown key here also returns R.color.hear_portrait_stranger, the same
        // fallback as getBackgroundRes, not a colour from statusBarMap.
        if(flag == null || !statusBarMap.containsKey(flag)){
            resId = R.color.hear_portrait_stranger;
        }else {
            resId = statusBarMap.get(flag);
        }
        return resId;
    }
}
