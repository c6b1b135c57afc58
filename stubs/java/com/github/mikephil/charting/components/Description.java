// Stand-in for MPAndroidChart (no registry serves it here): the chart's description text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
