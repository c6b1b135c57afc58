// Stand-in for MPAndroidChart (no registry serves it here): a line chart, each data set a polyline
// in its colour (a set with line width 0 draws no line).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawValues(Canvas canvas) {
        LineData data = getData();
        for (ILineDataSet set : data.getDataSets()) {
            List<? extends Entry> entries = set.getEntries();
            // Circles here take the line's colour and a fixed 4-pixel radius, unlike the library,
            // whose circles use the set's own circle colour and radius.
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(set.getLineWidth());
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (i > 0 && set.getLineWidth() > 0f) {
                    Entry p = entries.get(i - 1);
                    canvas.drawLine(xPixel(p.getX()), yPixel(p.getY()), xPixel(e.getX()), yPixel(e.getY()), paint);
                }
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(xPixel(e.getX()), yPixel(e.getY()), 4f, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setTextSize(set.getValueTextSize());
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(data.getValueFormatter().getFormattedValue(e.getY()), xPixel(e.getX()), yPixel(e.getY()) - 6f, paint);
                }
            }
        }
    }
}
