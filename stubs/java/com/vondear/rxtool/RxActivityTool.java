// Stand-in for RxTool (com.vondear.rxtool, an Android utility collection): opening screens.
package com.vondear.rxtool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class RxActivityTool {
    /** Opens the given Activity (no result comes back). */
    public static void skipActivity(Context context, Class<?> goal) {
        Intent intent = new Intent(context, goal);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
