/*
 * Shows one AlertDialog at a time, with either a date picker or a time picker, both editing a
 * single Calendar held by the instance. Because that Calendar persists between dialogs, picking
 * the date and then the time on the same instance yields one combined date-time. dialogShow closes
 * any dialog still showing before it builds a new one, and dialogDimess closes it from outside.
 */
package com.dalralio.musictherapy.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dalralio.musictherapy.callback.SelectDateTimeCallback;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks the date (mode 1) or the time of day (mode 2) of one date-time, starting from the one
 * given. 确定 hands the whole date-time, with the picked part changed, to the callback.
 */
public class SelectDateTimeDialog {

    private Context context;
    private SelectDateTimeCallback callback;
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog;

    public SelectDateTimeDialog(Context context, Date date, SelectDateTimeCallback callback) {
        this.context = context;
        this.callback = callback;
        // A null date starts from the current time.
        if (date != null) {
            calendar.setTime(date);
        }
        // Seconds and milliseconds are cleared so every result is a whole minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * @param type 1: the date, 2: the time of day
     */
    public void dialogShow(int type) {
        dialogDimess();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Any type other than 1 shows the time picker.
        if (type == 1) {
            final DatePicker datePicker = new DatePicker(context);
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), null);
            builder.setTitle("选择日期").setView(datePicker);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // clearFocus makes the picker take a value still being typed before it is
                    // read.
                    datePicker.clearFocus();
                    // Only year, month and day change, so the hour and minute already in the
                    // calendar are kept. Months are 0-based on both sides.
                    calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    callback.selectedOk(calendar.getTime());
                }
            });
        } else {
            final TimePicker timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            builder.setTitle("选择时间").setView(timePicker);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    timePicker.clearFocus();
                    // HOUR_OF_DAY takes the 24-hour value, matching the 24-hour view above; the
                    // date is left unchanged.
                    calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                    callback.selectedOk(calendar.getTime());
                }
            });
        }
        // With no listener, cancelling only closes the dialog and leaves the calendar unchanged.
        builder.setNegativeButton("取消", null);
        dialog = builder.create();
        dialog.show();
    }

    public void dialogDimess() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
