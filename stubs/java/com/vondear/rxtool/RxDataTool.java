// Stand-in for RxTool (com.vondear.rxtool, an Android utility collection): string checks.
package com.vondear.rxtool;

public class RxDataTool {
    /** True for null, empty or blank text. */
    public static boolean isNullString(String str) {
        return str == null || str.trim().length() == 0;
    }
}
