// Stand-in for autolayout (com.zhy.autolayout, screen-size scaling of layouts written in design px):
// AutoUtils. The project's layouts are written in dp, which Android already fits to the screen, so
// there is nothing left to scale (same as the stand-in AutoLayoutActivity).
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {
    /** Scales a freshly inflated view tree to the screen: dp layouts are already scaled. */
    public static void autoSize(View view) {
    }
}
