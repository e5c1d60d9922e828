// Stand-in for williamchart (com.db.chart, an Android chart library): unit helpers.
package com.db.chart;

import android.content.res.Resources;

public class Tools {

    /** Density-independent pixels to pixels on this screen. */
    public static float fromDpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
