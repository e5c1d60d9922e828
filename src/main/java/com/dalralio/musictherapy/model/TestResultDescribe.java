/*
 * Carries one hearing-result band between screens by writing its four fields into a Parcel and
 * rebuilding them through CREATOR. Parcel values carry no field names, so the write order (title,
 * describe, max, min) and the read order must stay the same.
 */
package com.dalralio.musictherapy.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A hearing-result description (system_test_suggest.php): the title and text that apply when an
 * ear's average lies between min and max dB. Passed between screens as a Parcelable list.
 */
public class TestResultDescribe implements Parcelable {

    public static final Parcelable.Creator<TestResultDescribe> CREATOR = new Parcelable.Creator<TestResultDescribe>() {
        public TestResultDescribe[] newArray(int size) {
            return new TestResultDescribe[size];
        }

        // Reads the fields back in the order writeToParcel wrote them. Swapping the two readDouble
        // calls would not fail; it would quietly exchange max and min.
        public TestResultDescribe createFromParcel(Parcel in) {
            TestResultDescribe info = new TestResultDescribe();
            info.setTitle(in.readString());
            info.setDescribe(in.readString());
            info.setMax(in.readDouble());
            info.setMin(in.readDouble());
            return info;
        }
    };

    private String title;
    private String describe;
    private double max;
    private double min;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Keep this order identical to CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(describe);
        dest.writeDouble(max);
        dest.writeDouble(min);
    }
}
