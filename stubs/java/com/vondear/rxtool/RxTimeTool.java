// Stand-in for RxTool (com.vondear.rxtool, an Android utility collection): time formatting.
package com.vondear.rxtool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RxTimeTool {
    /** The current time in the given format. */
    public static String getCurTimeString(SimpleDateFormat format) {
        return format.format(new Date());
    }
}
