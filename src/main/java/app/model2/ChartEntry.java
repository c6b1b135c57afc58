/*
 * Holds one chart data point (value, average, date, label, range and weight) and exposes it
 * through MarkerData so it can be drawn as a map marker. The marker position comes from the
 * numbers, not from real coordinates: average becomes the latitude and value becomes the
 * longitude. The label serves as both title and snippet. The icon is picked by MarkerIcons from
 * minValue, maxValue and weight, and the id reaches MarkerData through getId2.
 */
package app.model2;

import java.util.Date;

import map.MarkerData;
import map.MarkerIcons;

public class ChartEntry implements MarkerData {

    private double value;
    private double average;
    private Date date;
    private String label;

    private long id;

    private int weight;

    private int minValue;
    private int maxValue;

    @Override
    public double getLatitude() {
        // The marker latitude is the average field, not a geographic coordinate.
        return getAverage();
    }

    @Override
    public String getTitle() {
        // String.valueOf turns a null label into the text "null" instead of returning null;
        // getSnippet does the same.
        return String.valueOf(getLabel());
    }

    @Override
    public long getId() {
        // Delegates to getId2, which returns the stored id field.
        return getId2();
    }

    @Override
    public String getSnippet() {
        return String.valueOf(getLabel());
    }

    @Override
    public int getIconRes() {
        // The icon depends on minValue, maxValue and weight together, so changing any of the three
        // can change the marker's icon.
        return MarkerIcons.pickIcon(getMinValue(), maxValue, weight);
    }

    private boolean highlighted;
    private boolean selected;

    @Override
    public double getLongitude() {
        // Longitude reports value, pairing with average as latitude to place the point.
        return getValue();
    }

    public Date getDate() {
        return date;
    }

    public double getAverage() {
        return average;
    }

    public double getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public long getId2() {
        return id;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }
}
