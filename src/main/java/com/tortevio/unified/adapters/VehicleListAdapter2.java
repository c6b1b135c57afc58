/*
 * Feeds a ListView from a list of vehicles, one row per vehicle, using the platform's two-line
 * item with the vehicle's display name on top and its sensor values below. updateList only swaps
 * the list reference, so the caller has to call notifyDataSetChanged for the rows to change.
 */
package com.tortevio.unified.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortevio.unified.data.model.SensorReading;
import com.tortevio.unified.data.model.Vehicle;

import java.util.ArrayList;

/** The temperature vehicle list's rows: a vehicle's name and its sensors' current values. */
public class VehicleListAdapter2 extends BaseAdapter {
	private ArrayList<Vehicle> vehicles;
	private final Context context;

	public VehicleListAdapter2(ArrayList<Vehicle> vehicles, Context context) {
		this.vehicles = vehicles;
		this.context = context;
	}

	public void updateList(ArrayList<Vehicle> vehicles) {
		this.vehicles = vehicles;
	}

	@Override
	public int getCount() {
		return vehicles.size();
	}

	@Override
	public Object getItem(int position) {
		return vehicles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return vehicles.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; both text views are overwritten below, so no text
		// from the previous vehicle remains.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		Vehicle vehicle = vehicles.get(position);
		StringBuilder values = new StringBuilder();
		for (SensorReading sensor : vehicle.getSensorReadings()) {
			if (values.length() > 0)
				values.append(", ");
			// Each entry is label, colon, value and unit with no space before the unit. For
			// example, value "4.5" and unit "°C" give "Front: 4.5°C". Entries are joined by ", ",
			// and a vehicle without sensors gets an empty second line.
			values.append(sensor.getLabel()).append(": ").append(sensor.getValue()).append(sensor.getUnit());
		}
		((TextView) row.findViewById(android.R.id.text1)).setText(vehicle.getDisplayName());
		((TextView) row.findViewById(android.R.id.text2)).setText(values);
		return row;
	}
}
