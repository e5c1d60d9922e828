// Stand-in for the yayawan SDK (a game-SDK UI kit that builds its views in code): the base of a
// dialog built in code. The constructor calls createDialog, which the subclass implements by
// building `dialog` and its root `baselin`; dialogShow/dialogDismiss show and dismiss it. Sizes
// are in design pixels of a 720-pixel-wide screen, scaled by machSize.
package com.yayawan.sdk.jfutils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;

import com.yayawan.sdk.jfxml.Basexml;

public abstract class Basedialogview {

    public Dialog dialog;
    public LinearLayout baselin;
    public Activity mContext;
    /** The parent type name MachineFactory takes for views placed in a LinearLayout. */
    public String mLinearLayout = "LinearLayout";

    public Basedialogview(Activity activity) {
        mContext = activity;
        Basexml.mActivity = activity;
        createDialog(activity);
    }

    public abstract void createDialog(Activity mContext);

    public void dialogShow() {
        dialog.show();
    }

    public void dialogDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public int machSize(int designPx) {
        android.util.DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return Math.round(designPx * Math.min(dm.widthPixels, dm.heightPixels) / 720f);
    }
}
