/*
 * Single no-argument callback, used to signal that a save has finished.
 */
package com.dalralio.musictherapy.callback;

public interface SaveOverCallback {
    public void saveOver();
}
