/*
 * Lets a music row ask its host to download the track at a position.
 */
package com.dalralio.musictherapy.callback;

public interface MusicItemCallback {
    public void downloadMusic(int position);
}
