/*
 * Hides the soft keyboard when a touch starts outside the focused EditText, comparing the raw
 * touch point with that field's visible rectangle. Only ACTION_DOWN is checked, and every event
 * still goes on to super.dispatchTouchEvent, so the tap also reaches whatever it hit.
 */
package com.dalralio.musictherapy.activity;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dalralio.musictherapy.utils.AppUtils;

/**
 * Base of the input screens: a touch outside the focused EditText hides the soft keyboard.
 */
public class BaseEditTextActivity extends BaseActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect r = new Rect();
                v.getGlobalVisibleRect(r);
                if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    AppUtils.hiddenSoftInput(this, v);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
