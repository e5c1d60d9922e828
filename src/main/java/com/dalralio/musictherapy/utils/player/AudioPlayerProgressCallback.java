/*
 * Receives AudioPlayer2's byte-based play fraction, 0.0 to 1.0, about once a second.
 */
package com.dalralio.musictherapy.utils.player;

public interface AudioPlayerProgressCallback {
    
    public void playprogress(double percent);
    
}
