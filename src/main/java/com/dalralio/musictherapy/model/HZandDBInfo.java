package com.dalralio.musictherapy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Pairs a frequency with a level and orders entries by frequency. It travels both as a
 * Serializable (inside the test-log beans) and as a Parcelable (inside model.Record).
 */
public class HZandDBInfo implements Serializable, Parcelable, Comparable<HZandDBInfo> {

    public static final Parcelable.Creator<HZandDBInfo> CREATOR = new Parcelable.Creator<HZandDBInfo>() {
        public HZandDBInfo[] newArray(int size) {
            return new HZandDBInfo[size];
        }

        public HZandDBInfo createFromParcel(Parcel in) {
            return new HZandDBInfo(in.readDouble(), in.readDouble());
        }
    };

    private double hz;
    private double db;

    public HZandDBInfo(double hz, double db) {
        super();
        this.hz = hz;
        this.db = db;
    }

    public double getHz() {
        return hz;
    }

    public String getHzStr() {
        // The cast truncates toward zero, so 440.9 gives "440Hz".
        return (int) hz + "Hz";
    }

    public void setHz(double hz) {
        this.hz = hz;
    }

    public double getDb() {
        return db;
    }

    public String getDbStr() {
        // The cast truncates, so -3.7 gives "-3dB".
        return (int) db + "dB";
    }

    public void setDb(double db) {
        this.db = db;
    }

    @Override
    public int compareTo(HZandDBInfo another) {
        // Only hz is compared, so entries with equal hz but different db compare as 0.
        // Double.compareTo ranks NaN above all values and -0.0 below 0.0.
        return new Double(hz).compareTo(new Double(another.hz));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * hz then db, the order CREATOR reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(hz);
        dest.writeDouble(db);
    }
}
