/*
 * Holds a single integer cache size in a private preference file, and returns 0 until a size has
 * been saved.
 */
package com.belrador.letterchat.settings;

import android.content.Context;

import com.common.lib.setting.AbstractSetting;

public class UserSetting extends AbstractSetting {

	public static final String CACHE_SIZE = "CACHE_SIZE";
	
    /**
     * Unlike the other settings classes, the mode is fixed to Context.MODE_PRIVATE.
     */
    public UserSetting(Context context, String settingFileName) {
        super(context, settingFileName, Context.MODE_PRIVATE);
    }
    
    public int getCacheSize() {
		return getInt(CACHE_SIZE, 0);
	}
	
	public void setCacheSize(int cacheSize) {
		putInt(CACHE_SIZE, cacheSize);
	}
}
