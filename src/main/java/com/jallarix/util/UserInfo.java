/*
 * Stores and reads small settings in the private SharedPreferences file named ble_config.
 * saveUserInfo writes a value by its runtime type and commits it, and the getUserInfo overloads
 * read int, boolean or String values back with a caller-given default. Every method opens the same
 * file, so a key written by saveUserInfo is what the getters see.
 */
package com.jallarix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfo {
    /**
     * Preference key names meant as the key argument of saveUserInfo and getUserInfo.
     */
    public static String KEY_MAC_ADDRESS = "mac_address"; //记录mac地址
    public static String KEY_FACTORY_MODE = "factory_mode";

    /**
     * 保存用户数据信息
     *
     * @param context 上下文
     * @param key
     * @param value
     */
    public static void saveUserInfo(Context context, String key, Object value) {
        SharedPreferences preferences = context.getSharedPreferences("ble_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The typed put is chosen by the value's runtime class; any other type, null included,
        // returns before commit so nothing is written.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            return;
        }
        editor.commit();
    }


    /**
     * 获取用户数据信息
     *
     * @param context 上下文
     * @param key
     * @param value   默认值数据
     * @return
     */
    public static int getUserInfo(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences("ble_config", Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException if the key holds a non-int value, such as
        // one saved as a Long.
        return preferences.getInt(key, value);
    }

    public static boolean getUserInfo(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("ble_config", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, value);
    }

    public static String getUserInfo(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("ble_config", Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }
}
