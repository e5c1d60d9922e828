// Stand-in for RxTool (com.vondear.rxtool, an Android utility collection): device facts from Build.
package com.vondear.rxtool;

import android.content.Context;
import android.os.Build;

public class RxDeviceTool {
    public static String getBuildBrand() {
        return Build.BRAND;
    }

    public static String getBuildBrandModel() {
        return Build.MODEL;
    }

    /** The app's versionName (as the name says), not the Android version. */
    public static String getAppVersionName(Context context) {
        return RxAppTool.getAppVersionName(context);
    }
}
