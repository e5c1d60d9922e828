// Stand-in for rxui (com.vondear.rxui, RxTool's view collection): RxDialog, the base dialog:
// no title, full width, closes on an outside touch; subclasses set mLayoutParams (e.g. gravity).
package com.vondear.rxui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class RxDialog extends Dialog {
    protected WindowManager.LayoutParams mLayoutParams;

    public RxDialog(Context context) {
        super(context);
        init();
    }

    public RxDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        mLayoutParams = getWindow().getAttributes();
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /** Applies what the subclass put into mLayoutParams. */
    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setAttributes(mLayoutParams);
    }

    static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
