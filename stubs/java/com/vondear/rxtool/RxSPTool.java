// Stand-in for RxTool (com.vondear.rxtool, an Android utility collection): SharedPreferences helpers.
// Everything lives in one preferences file, "config". Missing strings read as "", booleans as false.
package com.vondear.rxtool;

import android.content.Context;
import android.content.SharedPreferences;

public class RxSPTool {
    private static final String FILE = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putContent(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
