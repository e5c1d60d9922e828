/*
 * Converts dp to pixels using the current display density, and keeps the screen width in pixels,
 * which stays 0 until init has run.
 */
package com.dalralio.musictherapy.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕宽度（应用启动时init）与dp换算
 */
public class LocalDisplay {

    public static int SCREEN_WIDTH_PIXELS;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH_PIXELS = dm.widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
        // + 0.5 = 5 pixels.
        return (int) (dpValue * scale + 0.5f);
    }
}
