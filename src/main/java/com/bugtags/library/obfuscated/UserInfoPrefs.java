/*
 * Opens one private SharedPreferences file for user info. getEditor returns a new editor on each
 * call, and its changes persist only after apply or commit.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Misc. SharedPreferences helper
 */
public class UserInfoPrefs {

    public static SharedPreferences.Editor getEditor(Context context) {
        return context.getSharedPreferences("x-io.bugtags.library-UserInfo", Context.MODE_PRIVATE).edit();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("x-io.bugtags.library-UserInfo", Context.MODE_PRIVATE);
    }
}
