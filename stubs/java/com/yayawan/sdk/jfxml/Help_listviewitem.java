// Stand-in for the yayawan SDK (a game-SDK UI kit that builds its views in code): one row of the
// help list, built in code: a question TextView above its answer TextView.
package com.yayawan.sdk.jfxml;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Help_listviewitem {

    private final Activity mActivity;
    private TextView tv_mQuestion;
    private TextView tv_mAs;

    public Help_listviewitem(Activity activity) {
        mActivity = activity;
    }

    public View initViewxml() {
        MachineFactory machineFactory = new MachineFactory(mActivity);
        LinearLayout baselin = new LinearLayout(mActivity);
        baselin.setOrientation(LinearLayout.VERTICAL);
        baselin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tv_mQuestion = new TextView(mActivity);
        machineFactory.MachineView(tv_mQuestion, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f, "LinearLayout", 20, 15, 20, 5, 0);

        tv_mAs = new TextView(mActivity);
        tv_mAs.setTextColor(Color.DKGRAY);
        machineFactory.MachineView(tv_mAs, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f, "LinearLayout", 20, 5, 20, 15, 0);

        baselin.addView(tv_mQuestion);
        baselin.addView(tv_mAs);
        return baselin;
    }

    public TextView getTv_mQuestion() {
        return tv_mQuestion;
    }

    public TextView getTv_mAs() {
        return tv_mAs;
    }
}
