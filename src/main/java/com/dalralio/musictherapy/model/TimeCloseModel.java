/*
 * Holds one sleep-timer entry with its label and length. selected flags the chosen entry, but
 * nothing here keeps the others unselected, so whoever sets one must clear the rest.
 */
package com.dalralio.musictherapy.model;

/**
 * A sleep-timer choice: its label and length in milliseconds.
 */
public class TimeCloseModel {

    private String title;
    private long time;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
