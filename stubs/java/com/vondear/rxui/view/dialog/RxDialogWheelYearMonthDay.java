// Stand-in for rxui (com.vondear.rxui, RxTool's view collection): a year/month/day picker dialog.
// Three NumberPicker wheels; the "日" check box (checked at first) says whether the day is wanted.
package com.vondear.rxui.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

public class RxDialogWheelYearMonthDay extends RxDialog {
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private CheckBox checkBoxDay;
    private TextView sureView;
    private TextView cancleView;

    /** Years run from startYear to endYear; the first choice is today, kept inside that range. */
    public RxDialogWheelYearMonthDay(Context context, int startYear, int endYear) {
        super(context);
        Calendar now = Calendar.getInstance();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        int pad = dp(context, 12);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = picker(context, wheels, startYear, endYear,
                Math.max(startYear, Math.min(endYear, now.get(Calendar.YEAR))), "年");
        monthPicker = picker(context, wheels, 1, 12, now.get(Calendar.MONTH) + 1, "月");
        dayPicker = picker(context, wheels, 1, 31, now.get(Calendar.DAY_OF_MONTH), "日");
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        yearPicker.setOnValueChangedListener(fitDays);
        monthPicker.setOnValueChangedListener(fitDays);
        fitDays();
        root.addView(wheels);

        checkBoxDay = new CheckBox(context);
        checkBoxDay.setText("日");
        checkBoxDay.setChecked(true);
        checkBoxDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dayPicker.setEnabled(isChecked);
            }
        });
        root.addView(checkBoxDay);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancleView = button(context, buttons, "取消");
        sureView = button(context, buttons, "确定");
        root.addView(buttons);

        setContentView(root);
        mLayoutParams.gravity = Gravity.BOTTOM;
    }

    private static NumberPicker picker(Context context, LinearLayout parent, int min, int max, int value,
                                       String unit) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker);
        TextView label = new TextView(context);
        label.setText(unit);
        parent.addView(label);
        return picker;
    }

    private static TextView button(Context context, LinearLayout parent, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int pad = dp(context, 12);
        view.setPadding(pad, pad, pad, pad);
        view.setClickable(true);
        parent.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    /** Keeps the day wheel within the days of the chosen month. */
    private void fitDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public CheckBox getCheckBoxDay() {
        return checkBoxDay;
    }

    public TextView getSureView() {
        return sureView;
    }

    public TextView getCancleView() {
        return cancleView;
    }

    public int getSelectorYear() {
        return yearPicker.getValue();
    }

    /** 1 to 12, not zero-padded. */
    public int getSelectorMonth() {
        return monthPicker.getValue();
    }

    public int getSelectorDay() {
        return dayPicker.getValue();
    }
}
