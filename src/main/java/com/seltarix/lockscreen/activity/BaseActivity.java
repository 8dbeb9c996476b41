/*
 * Common Activity base for the lock-screen screens; it only adds a DEBUG constant that is false.
 */
package com.seltarix.lockscreen.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
    public static final boolean DEBUG = false;
}
