// Stand-in for jxutils (com.lidroid.jxutils: xUtils 2 under the package name the yayawan SDK ships
// it with): LogUtils, logcat lines tagged with the calling class and method.
package com.lidroid.jxutils.util;

import android.util.Log;

public class LogUtils {
    public static void e(String content) {
        Log.e(callerTag(), content);
    }

    private static String callerTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName();
    }
}
