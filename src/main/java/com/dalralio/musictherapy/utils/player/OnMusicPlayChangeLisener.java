/*
 * Listener for song changes, starts, pauses and progress, with progress given as a maximum and a
 * fraction.
 */
package com.dalralio.musictherapy.utils.player;

import Bean.MusicVo_Entity;

public interface OnMusicPlayChangeLisener {


    public void playingobj(MusicVo_Entity obj);

    public void playStart();

    public void playprogress(int max,double percent);

    public void playPause();

}
