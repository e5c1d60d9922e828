// Stand-in for RxTool (com.vondear.rxtool, an Android utility collection): RxToast, a styled toast.
// Here a plain Toast; "withIcon" puts a framework icon beside the text when the toast has a view.
package com.vondear.rxtool.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class RxToast {
    public static Toast success(Context context, String message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon, android.R.drawable.ic_dialog_info);
    }

    public static Toast error(Context context, String message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon, android.R.drawable.ic_delete);
    }

    public static Toast warning(Context context, String message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon, android.R.drawable.ic_dialog_alert);
    }

    private static Toast make(Context context, String message, int duration, boolean withIcon, int icon) {
        Toast toast = Toast.makeText(context, message, duration);
        View view = toast.getView();
        if (withIcon && view != null) {
            View text = view.findViewById(android.R.id.message);
            if (text instanceof TextView) {
                ((TextView) text).setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            }
        }
        return toast;
    }
}
