// Stand-in for williamchart (com.db.chart, an Android chart library): one line of a line chart,
// a value per x label (copied when the set is made), with its line and dot styling.
package com.db.chart.model;

import android.graphics.Color;

public class LineSet {

    private final String[] labels;
    private final float[] values;
    private int color = Color.BLACK;
    private float thickness = 4f;
    private float dotsStrokeThickness;
    private int dotsStrokeColor = Color.BLACK;
    private float dotsRadius;
    private int dotsColor = Color.BLACK;

    public LineSet(String[] labels, float[] values) {
        if (labels.length != values.length) {
            throw new IllegalArgumentException("Arrays must have the same length.");
        }
        this.labels = labels.clone();
        this.values = values.clone();
    }

    public LineSet setColor(int color) {
        this.color = color;
        return this;
    }

    public LineSet setThickness(float thickness) {
        this.thickness = thickness;
        return this;
    }

    public LineSet setDotsStrokeThickness(float thickness) {
        this.dotsStrokeThickness = thickness;
        return this;
    }

    public LineSet setDotsStrokeColor(int color) {
        this.dotsStrokeColor = color;
        return this;
    }

    public LineSet setDotsRadius(float radius) {
        this.dotsRadius = radius;
        return this;
    }

    public LineSet setDotsColor(int color) {
        this.dotsColor = color;
        return this;
    }

    public int size() {
        return values.length;
    }

    public String getLabel(int index) {
        return labels[index];
    }

    public float getValue(int index) {
        return values[index];
    }

    public int getColor() {
        return color;
    }

    public float getThickness() {
        return thickness;
    }

    public float getDotsStrokeThickness() {
        return dotsStrokeThickness;
    }

    public int getDotsStrokeColor() {
        return dotsStrokeColor;
    }

    public float getDotsRadius() {
        return dotsRadius;
    }

    public int getDotsColor() {
        return dotsColor;
    }
}
