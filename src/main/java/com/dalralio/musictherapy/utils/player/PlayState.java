/*
 * Integer play states used by AudioPlayer2: NO_PLAY initially, PLAYING while decoding, then PAUSE,
 * or NO_PLAY again on end, error or stop.
 */
package com.dalralio.musictherapy.utils.player;

public class PlayState {
	
	public static final int PLAY_STATE_PLAYING = 0x001;
	public static final int PLAY_STATE_PAUSE = 0x002;
	public static final int PLAY_STATE_NO_PLAY = 0x003;
	
}
