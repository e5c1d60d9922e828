/*
 * Wraps one private preferences store that holds string values. Each getInstance call builds a new
 * wrapper around that store. Both add methods write with commit, which blocks until the values are
 * on storage.
 */
package com.dalralio.musictherapy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 键值存储（SharedPreferences）
 */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "musictherapy_sp";

    private SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        // The application context is used so the wrapper holds no activity.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The platform keeps one SharedPreferences per name, so every wrapper reads and writes the
     * same store.
     */
    public static SharedPreferencesUtil getInstance(Context context) {
        return new SharedPreferencesUtil(context);
    }

    public void add(String key, String value) {
        // commit blocks the calling thread until the value is written; its boolean result is not
        // checked.
        sp.edit().putString(key, value).commit();
    }

    public void add(Map<String, String> map) {
        // All entries go into one editor with a single commit, so the map is written as one batch.
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    /**
     * 没有该键时返回""
     */
    public String get(String key) {
        return sp.getString(key, "");
    }
}
