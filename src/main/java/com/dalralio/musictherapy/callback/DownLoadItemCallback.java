/*
 * Lets a download row ask its host to cancel or retry, by position and key.
 */
package com.dalralio.musictherapy.callback;

public interface DownLoadItemCallback {
    public void cancleDownLoad(int position, String mkey);

    public void downLoadAgain(int position, String mkey);
}
