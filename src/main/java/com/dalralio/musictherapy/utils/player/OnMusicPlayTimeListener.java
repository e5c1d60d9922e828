/*
 * Receives the time a song has already played, as a long.
 */
package com.dalralio.musictherapy.utils.player;

public interface OnMusicPlayTimeListener {

    public void musicAlreadyPlaytime(long time);

}
