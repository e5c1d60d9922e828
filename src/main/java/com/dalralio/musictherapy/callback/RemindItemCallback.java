/*
 * RemindAdapter calls this with the index of the row whose delete icon was tapped.
 */
package com.dalralio.musictherapy.callback;

public interface RemindItemCallback {
    public void deleteRemind(int postionId);
}
