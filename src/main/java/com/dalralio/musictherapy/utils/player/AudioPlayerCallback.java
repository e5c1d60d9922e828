/*
 * Notifications of playback ending or failing, delivered through AudioPlayer2's message handler.
 */
package com.dalralio.musictherapy.utils.player;

public interface AudioPlayerCallback {

    public void playOver();

    public void playFail();
}
