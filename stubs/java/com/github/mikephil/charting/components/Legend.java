// Stand-in for MPAndroidChart (no registry serves it here): the chart's legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
