// Stand-in for MPAndroidChart (no registry serves it here): a data set drawn as a line.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet extends IDataSet {
    float getLineWidth();
    boolean isDrawCirclesEnabled();
}
