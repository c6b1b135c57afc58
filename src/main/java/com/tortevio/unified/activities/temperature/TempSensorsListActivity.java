/*
 * Shows one checkbox per available sensor so the user can pick which sensors to trace, and hands
 * the choice back through AppState. onCreate seeds selectedSensors from AppState's beacon list,
 * and populateCheckBoxes then builds the boxes and counts the ticked ones. Single clicks and the
 * select-all button keep selectedCount, selectedSensors and the button label in step. onPause
 * writes selectedSensors back to AppState, and the trace screen reads it on its next resume.
 */
package com.tortevio.unified.activities.temperature;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import base.BaseActivity;
import com.tortevio.unified.data.model.SensorReading;

import java.util.ArrayList;

public class TempSensorsListActivity extends BaseActivity {
	/**
	 * All sensors that can be chosen; selectedSensors holds the chosen subset.
	 */
	private ArrayList<SensorReading> vehicles;
	private ArrayList<SensorReading> selectedSensors;

	private ArrayList<CheckBox> checkBoxes;
	private LinearLayout checkBoxLayout;
	Button selectAllButton;

	/**
	 * Kept equal to the number of ticked boxes and compared with vehicles.size() to decide whether
	 * the button offers select-all or deselect-all.
	 */
	int selectedCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp_sensors_list);
		vehicles = AppState.getPushState().getAvailableSensors();

		selectedSensors = new ArrayList<SensorReading>();
		selectedSensors.addAll(AppState.getBeaconList());

		checkBoxes = new ArrayList<CheckBox>();
		selectedCount = 0;

		setupViews();
		populateCheckBoxes();

	}

	private void populateCheckBoxes() {
		selectedCount = 0;
		checkBoxes.clear();
		// Populate the check boxes
		for (int i = 0; i < vehicles.size(); i++) {

			SensorReading v = vehicles.get(i);
			CheckBox cb = new CheckBox(this);
			cb.setText(v.getName());
			cb.setTextColor(getResources().getColor(R.color.Black));
			// The view id carries the sensor id so that the click listener can find the sensor
			// again through findSensorById.
			cb.setId((int) v.getId());
			checkBoxLayout.addView(cb);

			// contains compares with equals, so a sensor in the saved beacon list must be equal to
			// the entry in vehicles to start ticked.
			if (selectedSensors.contains(v)) {
				cb.setChecked(true);
				selectedCount++;
			} else {
				cb.setChecked(false);
			}

			cb.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CheckBox cb = (CheckBox) v;
							SensorReading sensor = findSensorById(vehicles, cb.getId());
							if (cb.isChecked()) {
								selectedSensors.add(sensor);
								selectedCount++;
							} else {
								selectedSensors.remove(sensor);
								selectedCount--;
							}

							// Example: with 3 sensors and 2 ticked, ticking the third gives 3 ==
							// 3, so the button switches to deselect-all.
							if (selectedCount == vehicles.size()) {
								selectAllButton.setText(getResources().getString(R.string.deselectAll));

							} else {
								selectAllButton.setText(getResources().getString(R.string.selectAll));
							}
						}
					});

			checkBoxes.add(cb);
		}

		if (selectedCount == vehicles.size()) {
			selectAllButton.setText(getResources().getString(R.string.deselectAll));
		} else {
			selectAllButton.setText(getResources().getString(R.string.selectAll));
		}
	}

	private void setupViews() {

		// The select-all button is looked up by the layout id refreshVehicleListButton.
		selectAllButton = (Button) findViewById(R.id.refreshVehicleListButton);

		selectAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// If every sensor is selected this clears them all; any partial selection selects
				// them all.
				if (selectedCount == vehicles.size()) {
					setAllChecked(false);
				} else {
					setAllChecked(true);
				}

			}
		});

		checkBoxLayout = (LinearLayout) findViewById(R.id.checkBoxLayout);
	}

	private void setAllChecked(boolean checked) {
		for (int i = 0; i < checkBoxes.size(); i++) {
			// setChecked does not fire OnClickListener, so the count and the selection are set
			// directly below instead of per box.
			checkBoxes.get(i).setChecked(checked);
		}
		if (checked) {
			selectAllButton.setText(getResources().getString(R.string.deselectAll));
			selectedCount = vehicles.size();
			selectedSensors.clear();
			selectedSensors.addAll(vehicles);
		} else {
			selectAllButton.setText(getResources().getString(R.string.selectAll));
			selectedCount = 0;
			selectedSensors.clear();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		// Saved before super.onPause so the selection is already in AppState when the trace screen
		// resumes.
		AppState.setBeaconList(selectedSensors);
		super.onPause();
	}

	/**
	 * Linear search by id; returns null when no sensor matches.
	 */
	private SensorReading findSensorById(ArrayList<SensorReading> sensors, long id) {
		for (int i = 0; i < sensors.size(); i++) {
			SensorReading sensor = sensors.get(i);
			if (sensor.getId() == id) {
				return sensor;
			}
		}

		return null;
	}

}
