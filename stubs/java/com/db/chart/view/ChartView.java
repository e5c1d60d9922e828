// Stand-in for williamchart (com.db.chart, an Android chart library): the base chart view. It
// keeps the data sets, the Y axis border values (the first value is drawn at the bottom, the
// second at the top, so (90, 0, 10) puts 0 at the top), the border spacing and the grid, and once
// show() is called draws the grid, the axis labels (Y values every step, the first set's X
// labels) and then the data through drawData.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartView extends View {

    public enum GridType {
        FULL
    }

    protected final List<LineSet> data = new ArrayList<LineSet>();
    private float borderSpacing;
    private boolean hasAxisBorderValues;
    private float axisMin;
    private float axisMax;
    private float axisStep;
    private GridType gridType;
    private int gridRows;
    private int gridColumns;
    private Paint gridPaint;
    private boolean shown;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextSize(Tools.fromDpToPx(10));
    }

    public ChartView setBorderSpacing(float spacing) {
        borderSpacing = spacing;
        return this;
    }

    public ChartView setAxisBorderValues(int minValue, int maxValue, int step) {
        if (step <= 0 || minValue == maxValue) {
            throw new IllegalArgumentException("Step must be positive and the border values different.");
        }
        axisMin = minValue;
        axisMax = maxValue;
        axisStep = step;
        hasAxisBorderValues = true;
        return this;
    }

    public ChartView setGrid(GridType type, int rows, int columns, Paint paint) {
        gridType = type;
        gridRows = rows;
        gridColumns = columns;
        gridPaint = paint;
        return this;
    }

    public void addData(LineSet set) {
        if (!data.isEmpty() && data.get(0).size() != set.size()) {
            throw new IllegalArgumentException("The number of entries must match the sets already added.");
        }
        data.add(set);
    }

    public void show() {
        shown = true;
        invalidate();
    }

    /** Draws the data sets inside the given area, using getXPixel/getYPixel. */
    protected abstract void drawData(Canvas canvas, List<LineSet> data);

    private final RectF area = new RectF();
    private float bottomValue;
    private float topValue;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown || data.isEmpty()) {
            return;
        }
        if (hasAxisBorderValues) {
            bottomValue = axisMin;
            topValue = axisMax;
        } else {
            bottomValue = 0;
            topValue = 0;
            for (LineSet set : data) {
                for (int i = 0; i < set.size(); i++) {
                    bottomValue = Math.min(bottomValue, set.getValue(i));
                    topValue = Math.max(topValue, set.getValue(i));
                }
            }
            if (topValue == bottomValue) {
                topValue = bottomValue + 1;
            }
        }

        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float yLabelWidth = Math.max(labelPaint.measureText(format(bottomValue)),
                labelPaint.measureText(format(topValue)));
        float pad = Tools.fromDpToPx(8);
        area.set(getPaddingLeft() + yLabelWidth + pad + borderSpacing,
                getPaddingTop() + textHeight / 2 + borderSpacing,
                getWidth() - getPaddingRight() - pad - borderSpacing,
                getHeight() - getPaddingBottom() - textHeight - pad - borderSpacing);

        if (gridType == GridType.FULL && gridPaint != null) {
            for (int r = 0; r <= gridRows && gridRows > 0; r++) {
                float y = area.top + area.height() * r / gridRows;
                canvas.drawLine(area.left, y, area.right, y, gridPaint);
            }
            for (int c = 0; c <= gridColumns && gridColumns > 0; c++) {
                float x = area.left + area.width() * c / gridColumns;
                canvas.drawLine(x, area.top, x, area.bottom, gridPaint);
            }
        }

        labelPaint.setTextAlign(Paint.Align.RIGHT);
        if (hasAxisBorderValues) {
            float direction = Math.signum(axisMax - axisMin);
            int steps = (int) (Math.abs(axisMax - axisMin) / axisStep);
            for (int k = 0; k <= steps; k++) {
                float v = axisMin + direction * k * axisStep;
                canvas.drawText(format(v), area.left - pad / 2,
                        getYPixel(v) - (fm.ascent + fm.descent) / 2, labelPaint);
            }
        } else {
            canvas.drawText(format(bottomValue), area.left - pad / 2, area.bottom, labelPaint);
            canvas.drawText(format(topValue), area.left - pad / 2, area.top + textHeight / 2, labelPaint);
        }

        labelPaint.setTextAlign(Paint.Align.CENTER);
        LineSet first = data.get(0);
        for (int i = 0; i < first.size(); i++) {
            canvas.drawText(first.getLabel(i), getXPixel(i, first.size()),
                    area.bottom + pad - fm.ascent, labelPaint);
        }

        drawData(canvas, data);
    }

    /** X of the entry at index among count entries, spread evenly across the chart area. */
    protected float getXPixel(int index, int count) {
        if (count <= 1) {
            return area.centerX();
        }
        return area.left + area.width() * index / (count - 1);
    }

    /** Y of a value: the first border value at the bottom of the area, the second at the top. */
    protected float getYPixel(float value) {
        return area.bottom - (value - bottomValue) / (topValue - bottomValue) * area.height();
    }

    private static String format(float v) {
        return v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
    }
}
