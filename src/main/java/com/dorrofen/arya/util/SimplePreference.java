/*
 * Wraps one private SharedPreferences file, PREF_NAME, with string and int getters and setters.
 * Every wrapper returned by getPreference reads that same file, so a value saved through one
 * wrapper is visible through the others.
 */
package com.dorrofen.arya.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的简单键值存储（SharedPreferences 封装）。
 */
public class SimplePreference {

    private static final String PREF_NAME = "bumu_aray_pref";

    private final SharedPreferences mSharedPreferences;

    private SimplePreference(Context context) {
        // The application context is used so the wrapper does not keep an Activity alive.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** 系统会缓存同名的 SharedPreferences，这里每次包装一下即可 */
    public static SimplePreference getPreference(Context context) {
        return new SimplePreference(context);
    }

    public String getString(String key, String defValue) {
        return mSharedPreferences.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        // commit writes synchronously on the calling thread, and its boolean result is discarded.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        // defValue is returned when the key is absent.
        return mSharedPreferences.getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }
}
