/*
 * Plain holder for one point of a daily therapy-time trend. The day is identified by month and day
 * only, with no year, and no ranges are checked.
 */
package com.dalralio.musictherapy.model;

/**
 * Therapy minutes of one day (user_everyday_treatmenttime_getlist.php). time is in minutes.
 */
public class Trenditem {

    private int month;
    private int day;
    private int time;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
