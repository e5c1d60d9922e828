// Stand-in for williamchart (com.db.chart, an Android chart library): a line chart. Each LineSet
// is drawn as a polyline through its values in its colour and thickness, with a filled dot
// (dots colour, radius) ringed by the dots stroke at each entry.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.db.chart.model.LineSet;

import java.util.List;

public class LineChartView extends ChartView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context) {
        super(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, List<LineSet> data) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        for (LineSet set : data) {
            int n = set.size();
            Path path = new Path();
            for (int i = 0; i < n; i++) {
                float x = getXPixel(i, n);
                float y = getYPixel(set.getValue(i));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getThickness());
            canvas.drawPath(path, linePaint);

            if (set.getDotsRadius() > 0) {
                for (int i = 0; i < n; i++) {
                    float x = getXPixel(i, n);
                    float y = getYPixel(set.getValue(i));
                    dotPaint.setStyle(Paint.Style.FILL);
                    dotPaint.setColor(set.getDotsColor());
                    canvas.drawCircle(x, y, set.getDotsRadius(), dotPaint);
                    if (set.getDotsStrokeThickness() > 0) {
                        dotPaint.setStyle(Paint.Style.STROKE);
                        dotPaint.setStrokeWidth(set.getDotsStrokeThickness());
                        dotPaint.setColor(set.getDotsStrokeColor());
                        canvas.drawCircle(x, y, set.getDotsRadius(), dotPaint);
                    }
                }
            }
        }
    }
}
