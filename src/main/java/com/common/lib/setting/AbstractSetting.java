/*
 * Base for settings stores backed by one named preferences file. The constructor builds a
 * SharePreferenceUtil for that file and mode, and every protected typed getter and putter
 * delegates to it. Subclasses add their own keyed accessors on top of these. The model helpers
 * store objects or lists as fastjson JSON strings under a key and parse them back with the class
 * passed in.
 */
package com.common.lib.setting;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

/**
 * 设置集合
 */
public abstract class AbstractSetting {

    private SharePreferenceUtil mSharePreferenceUtil;

    private String mSettingFileName;

    /**
     * The file name and MODE go straight to SharePreferenceUtil, so two settings objects with the
     * same file name read and write the same stored values.
     */
    public AbstractSetting(Context context, String settingFileName, int MODE) {
        mSettingFileName = settingFileName;
        mSharePreferenceUtil = new SharePreferenceUtil(context, mSettingFileName, MODE);
    }

    protected String getString(String key, String defValue) {
        return mSharePreferenceUtil.getStringValue(key, defValue);
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return mSharePreferenceUtil.getBooleanValue(key, defValue);
    }

    protected float getFloat(String key, float defValue) {
        return mSharePreferenceUtil.getFloatValue(key, defValue);
    }

    protected int getInt(String key, int defValue) {
        return mSharePreferenceUtil.getIntValue(key, defValue);
    }

    protected long getLong(String key, long defValue) {
        return mSharePreferenceUtil.getLongValue(key, defValue);
    }

    protected boolean putBoolean(String key, boolean value) {
        return mSharePreferenceUtil.putBoolean(key, value);
    }

    protected boolean putString(String key, String value) {
        return mSharePreferenceUtil.putString(key, value);
    }

    protected boolean putFloat(String key, float value) {
        return mSharePreferenceUtil.putFloat(key, value);
    }

    protected boolean putLong(String key, long value) {
        return mSharePreferenceUtil.putLong(key, value);
    }

    protected boolean putInt(String key, int value) {
        return mSharePreferenceUtil.putInt(key, value);
    }


    public Map getAll() {
        return mSharePreferenceUtil.getAll();
    }

    public boolean contains(String key) {
        return mSharePreferenceUtil.contains(key);
    }

    public boolean delete(String key) {
        return mSharePreferenceUtil.delete(key);
    }

    public boolean clear() {
        return mSharePreferenceUtil.clear();
    }


    /*************************
     * Fast-json application
     *************************/
    protected <T> boolean putModel(String key, T tValue) {
        // A null model leaves value as null, and that null string is what putString receives.
        String value = null;
        if (tValue != null) {
            value = JSON.toJSONString(tValue);
        }
        return putString(key, value);
    }

    protected <T> boolean putModelList(String key, List<T> listValue) {
        String value = null;
        if (listValue != null) {
            value = JSON.toJSONString(listValue);
        }
        return putString(key, value);
    }

    protected <T> T getModel(String key, Class<T> clzz) {
        // The null default means a missing key skips parsing and returns null, rather than failing
        // on an empty string.
        String value = getString(key, null);
        return value != null ? JSON.parseObject(value, clzz) : null;
    }

    /**
     * Reads a value written by putModelList and parses it as a JSON array whose elements are all
     * of clzz; a missing key returns null.
     */
    protected <T> List<T> getModelList(String key, Class<T> clzz) {
        String value = getString(key, null);
        return value != null ? JSON.parseArray(value, clzz) : null;
    }

}
