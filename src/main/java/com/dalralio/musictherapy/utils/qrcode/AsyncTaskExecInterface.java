package com.dalralio.musictherapy.utils.qrcode;

import android.os.AsyncTask;

/**
 * Encapsulates platform-specific methods in Android's {@link AsyncTask} class.
 */

public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}
