// Stand-in for RxTool (com.vondear.rxtool, an Android utility collection): the init entry point.
package com.vondear.rxtool;

import android.content.Context;

public class RxTool {
    private static Context context;

    /** Keeps the application context for the tools. */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
