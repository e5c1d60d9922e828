/*
 * Single hook a loading view calls when the user asks to load again.
 */
package com.dalralio.musictherapy.callback;

public interface LoadViewCallback {
    public void loadAgain();
}
