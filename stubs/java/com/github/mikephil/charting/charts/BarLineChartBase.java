// Stand-in for MPAndroidChart (no registry serves it here): a chart with an x axis and two y axes;
// it draws the grid, the axis labels and the limit lines, and leaves the data to its subclass.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The plotted value range, {xMin, xMax, yMin, yMax}, and the plot area, set before drawing the data. */
    protected float xMin, xMax, yMin, yMax, left, top, right, bottom;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public boolean isDragEnabled() { return dragEnabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public boolean isScaleEnabled() { return scaleEnabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    protected float xPixel(float x) {
        return xMax == xMin ? (left + right) / 2f : left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    protected float yPixel(float y) {
        return yMax == yMin ? (top + bottom) / 2f : bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    /** Extra x room on each side of the data (bars need half a bar width). */
    protected float xPadding() {
        return 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float[] b = getData().getBounds();
        float pad = xPadding();
        xMin = b[0] - pad;
        xMax = b[1] + pad;
        float lo = b[2];
        float hi = b[3];
        for (LimitLine line : axisLeft.getLimitLines()) {
            lo = Math.min(lo, line.getLimit());
            hi = Math.max(hi, line.getLimit());
        }
        // If all values are equal, the range is 0 and yMin equals yMax, so yPixel puts every value
        // at the vertical centre; the library instead widens a zero range by 1 on each side.
        float range = hi - lo;
        yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : lo - range * axisLeft.getSpaceBottom() / 100f;
        yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : hi + range * axisLeft.getSpaceTop() / 100f;

        XAxis xAxis = getXAxis();
        left = getPaddingLeft() + (axisLeft.isEnabled() ? axisLeft.getTextSize() * 3f : 0f);
        right = getWidth() - getPaddingRight() - (axisRight.isEnabled() ? axisRight.getTextSize() * 3f : 0f);
        top = getPaddingTop() + xAxis.getTextSize() * 1.5f;
        bottom = getHeight() - getPaddingBottom() - xAxis.getTextSize() * 2f;

        int xLabels = xAxis.getLabelCount();
        paint.setStrokeWidth(xAxis.getGridLineWidth());
        paint.setTextSize(xAxis.getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels && xAxis.isEnabled(); i++) {
            // Labels here fall at labelCount even steps from minimum to maximum, ends included, on
            // both axes; the library picks rounded steps near that count, so label values differ.
            float x = xMin + (xMax - xMin) * i / (xLabels - 1);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(xPixel(x), top, xPixel(x), bottom, paint);
            }
            paint.setColor(xAxis.getTextColor());
            float labelY = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top - 4f : bottom + xAxis.getTextSize() * 1.5f;
            canvas.drawText(xAxis.getValueFormatter().getAxisLabel(x, xAxis), xPixel(x), labelY, paint);
        }

        // Only the left axis is ranged and drawn; the right axis just reserves label width,
        // whereas the library gives it its own range, labels, grid and limit lines.
        int yLabels = axisLeft.getLabelCount();
        paint.setTextSize(axisLeft.getTextSize());
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < yLabels && axisLeft.isEnabled(); i++) {
            float y = yMin + (yMax - yMin) * i / (yLabels - 1);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(axisLeft.getGridColor());
                canvas.drawLine(left, yPixel(y), right, yPixel(y), paint);
            }
            paint.setColor(axisLeft.getTextColor());
            canvas.drawText(axisLeft.getValueFormatter().getAxisLabel(y, axisLeft), left - 4f, yPixel(y), paint);
        }

        drawValues(canvas);

        for (LimitLine line : axisLeft.getLimitLines()) {
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth());
            canvas.drawLine(left, yPixel(line.getLimit()), right, yPixel(line.getLimit()), paint);
            if (line.getLabel() != null) {
                boolean atRight = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                        || line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
                paint.setColor(line.getTextColor());
                paint.setTextSize(line.getTextSize());
                paint.setTextAlign(atRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(line.getLabel(), atRight ? right : left, yPixel(line.getLimit()) - 4f, paint);
            }
        }
    }

    /** Draws the data sets in the plot area. */
    protected abstract void drawValues(Canvas canvas);
}
