/*
 * Caches one SharedPreferences-backed helper per file name in a static map, opened with the
 * application context on the first getInstance, so every caller of a name shares one instance.
 * Reads fall back to "" or 0 unless a default is given. Writes use apply, so they return before
 * reaching disk, while clearAllInstances commits synchronously and then empties the map, so the
 * next getInstance reopens the file.
 */
package com.baidu.sw.library.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.sw.library.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences 的封装，每个文件名一个实例。缺失的字符串返回 ""，缺失的数字返回 0。
 */
public class PreferenceHelper {
    private static final String DEFAULT_FILE = "default";
    /**
     * Guarded by the class lock through the synchronized getInstance and clearAllInstances.
     */
    private static final Map<String, PreferenceHelper> instances = new HashMap<>();

    private final SharedPreferences prefs;

    private PreferenceHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance() {
        return getInstance(DEFAULT_FILE);
    }

    public static synchronized PreferenceHelper getInstance(String name) {
        PreferenceHelper helper = instances.get(name);
        if (helper == null) {
            // Needs BaseApplication.onCreate to have run, since the context comes from its static
            // instance.
            helper = new PreferenceHelper(BaseApplication.getAppContext(), name);
            instances.put(name, helper);
        }
        return helper;
    }

    /**
     * 清空所有已打开文件的内容并丢弃实例，下次 getInstance 重新打开
     */
    public static synchronized void clearAllInstances() {
        for (PreferenceHelper helper : instances.values()) {
            // commit blocks until the file is written, so these files are empty when the method
            // returns; only files opened through getInstance are cleared.
            helper.prefs.edit().clear().commit();
        }
        instances.clear();
    }

    /**
     * 读默认文件里的字符串
     */
    public static String getString(Context context, String key) {
        // Opens the default file from the given context without using the cache or
        // BaseApplication.
        return context.getSharedPreferences(DEFAULT_FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getStringOrDefault(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public int getIntOrDefault(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public boolean getBooleanOrDefault(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following read
        // in this process already sees the value.
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
