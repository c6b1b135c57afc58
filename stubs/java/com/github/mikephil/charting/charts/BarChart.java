// Stand-in for MPAndroidChart (no registry serves it here): a bar chart, one bar per entry in the
// entry's colour, with its value label above it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bars are always padded by half a bar width here, while the library widens the x range this
     * way only after setFitBars(true).
     */
    @Override
    protected float xPadding() {
        return getData().getBarWidth() / 2f;
    }

    @Override
    protected void drawValues(Canvas canvas) {
        BarData data = getData();
        float half = data.getBarWidth() / 2f;
        float base = yPixel(Math.max(yMin, 0f));
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry entry = set.getEntries().get(i);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                float topY = yPixel(entry.getY());
                canvas.drawRect(xPixel(entry.getX() - half), Math.min(topY, base), xPixel(entry.getX() + half), Math.max(topY, base), paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setTextSize(set.getValueTextSize());
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(data.getValueFormatter().getFormattedValue(entry.getY()), xPixel(entry.getX()), topY - 4f, paint);
                }
            }
        }
    }
}
