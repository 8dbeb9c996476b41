/*
 * Backs the lock screen SDK's key-value storage with one private SharedPreferences file. Each
 * setter writes a single typed entry, and each getter reads it back or returns the caller's
 * default when the key is absent.
 */
package com.belrador.letterchat.lockscreen.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltarix.lockscreen.sdk.impl.ILockScreenCommon;

public class MyLockScreenCommon implements ILockScreenCommon {
    /**
     * Every method opens this same file, so a value written by any setter is visible to every
     * getter.
     */
    private final String SP_FILE_NAME = "lock_screen_sp";

    @Override
    public void setInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // later get in this process already sees the new value.
        editor.apply();
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, context.MODE_PRIVATE);
        // Reading a key that was stored with another type, such as a long read back here as an
        // int, throws ClassCastException from SharedPreferences.
        return sp.getInt(key, defValue);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    @Override
    public long getLong(Context context, String key, long defValue) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    @Override
    public void setBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    @Override
    public boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, context.MODE_PRIVATE);
        // Returns defValue, which may be null, when the key has never been written.
        return sp.getString(key, defValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
