/*
 * Shows one two-line row per sensor, with the label on top and the readings below, each written as
 * time, value and unit and joined by commas. A sensor with no readings shows the no-data string
 * instead. The adapter holds the caller's list by reference, and setItems only swaps it, so the
 * caller must notify the adapter for the view to redraw.
 */
package com.tortevio.unified.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortevio.unified.data.model.SensorReading;
import com.tortevio.unified.data.model.TemperatureReading;
import com.tortevio.vallevel.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/** The sensor trace's rows: a sensor's name and its readings of the shown day, by time. */
public class VehicleListAdapter extends BaseAdapter {
	private ArrayList<SensorReading> sensors;
	private final Context context;

	public VehicleListAdapter(ArrayList<SensorReading> sensors, Context context) {
		this.sensors = sensors;
		this.context = context;
	}

	public void setItems(ArrayList<SensorReading> sensors) {
		this.sensors = sensors;
	}

	@Override
	public int getCount() {
		return sensors.size();
	}

	@Override
	public Object getItem(int position) {
		return sensors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the sensor's own id, not its position.
		return sensors.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list offers one, and every row has the platform's
		// text1 and text2 views.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		SensorReading sensor = sensors.get(position);
		// A new formatter is built for each row, using 24-hour time in the device's locale.
		SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
		StringBuilder trace = new StringBuilder();
		for (TemperatureReading reading : sensor.getReadings()) {
			// The separator goes before every reading except the first, and the unit follows the
			// value with no space. For example, 08:00 at 4.5 and 09:30 at 5.0 in °C give "08:00
			// 4.5°C, 09:30 5.0°C".
			if (trace.length() > 0)
				trace.append(", ");
			trace.append(time.format(reading.getTime())).append(" ").append(reading.getValue()).append(sensor.getUnit());
		}
		((TextView) row.findViewById(android.R.id.text1)).setText(sensor.getLabel());
		((TextView) row.findViewById(android.R.id.text2)).setText(trace.length() > 0 ? trace : context.getString(R.string.noDataStatus));
		return row;
	}
}
