// Stand-in for the yayawan SDK (a game-SDK UI kit that builds its views in code): MachineFactory
// gives a view its layout params for the named parent type ("LinearLayout" or "RelativeLayout"),
// with sizes and margins given in design pixels of a 720-pixel-wide screen and scaled to this
// screen's width (the shorter side). MATCH_PARENT and WRAP_CONTENT (negative) pass unscaled.
package com.yayawan.sdk.jfxml;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MachineFactory {

    static final float DESIGN_WIDTH = 720f;

    private final float scale;

    public MachineFactory(Activity activity) {
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        scale = Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH;
    }

    /** Width and height for the given parent type. */
    public void MachineView(View view, int width, int height, String parent) {
        MachineView(view, width, height, 0.0f, parent, 0, 0, 0, 0, 0);
    }

    /** Width, height and the left and top margins. */
    public void MachineView(View view, int width, int height, String parent, int left, int top) {
        MachineView(view, width, height, 0.0f, parent, left, top, 0, 0, 0);
    }

    /**
     * Width, height, weight (LinearLayout parent), the four margins, and a RelativeLayout rule
     * such as RelativeLayout.CENTER_VERTICAL (used with a RelativeLayout parent, 0 for none).
     */
    public void MachineView(View view, int width, int height, float weight, String parent,
                            int left, int top, int right, int bottom, int rule) {
        ViewGroup.MarginLayoutParams lp;
        if ("RelativeLayout".equals(parent)) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(size(width), size(height));
            if (rule > 0) {
                rlp.addRule(rule);
            }
            lp = rlp;
        } else {
            lp = new LinearLayout.LayoutParams(size(width), size(height), weight);
        }
        lp.setMargins(size(left), size(top), size(right), size(bottom));
        view.setLayoutParams(lp);
    }

    /** As the ten-argument MachineView, plus the button's text and its size in design pixels. */
    public void MachineButton(Button button, int width, int height, float weight, String text,
                              int textSize, String parent, int left, int top, int right,
                              int bottom, int rule) {
        MachineView(button, width, height, weight, parent, left, top, right, bottom, rule);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, size(textSize));
    }

    private int size(int designPx) {
        return designPx < 0 ? designPx : Math.round(designPx * scale);
    }
}
