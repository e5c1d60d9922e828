/*
 * Hands back the Date a date/time selection produced once it is confirmed.
 */
package com.dalralio.musictherapy.callback;

import java.util.Date;

public interface SelectDateTimeCallback {
    public void selectedOk(Date date);
}
