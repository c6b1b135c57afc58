package com.tortevio.unified.data.model;

import com.google.android.gms.maps.model.LatLng;
import com.tortevio.vallevel.R;

import java.util.ArrayList;
import java.util.Date;

import app.fleet2.MachineWithPosition;
import app.fleet2.SensorValue;
import map.MarkerData;

/**
 * A vehicle of the temperature screens: a machine of the sensor overview
 * (Sensor.asmx/GetVehicleSensorOverview) with its sensors, drawn as a map marker.
 */
public class Vehicle implements MarkerData {
	private final MachineWithPosition machine;
	private final ArrayList<SensorReading> sensors = new ArrayList<>();

	public Vehicle(MachineWithPosition machine) {
		this.machine = machine;
		for (SensorValue sensor : machine.getSensors())
			sensors.add(new SensorReading(sensor));
	}

	public MachineWithPosition getMachine() {
		return machine;
	}

	public int getIdentifier() {
		return machine.getMachineId();
	}

	@Override
	public long getId() {
		return machine.getMachineId();
	}

	public String getName() {
		return machine.getDescription();
	}

	/** The name, with the registration number when the vehicle has one. */
	public String getDisplayName() {
		String registration = machine.getRegistrationNumber();
		return registration == null || registration.isEmpty() ? getName() : getName() + " (" + registration + ")";
	}

	public int getSpeed() {
		Double speed = machine.getPositionSpeed();
		return speed == null ? 0 : (int) Math.round(speed);
	}

	public Date getLastCommunication() {
		Date time = machine.getLastCommunicationTime();
		return time != null ? time : machine.getPositionLocalTime();
	}

	@Override
	public double getLatitude() {
		Double latitude = machine.getPositionLatitude();
		return latitude == null ? 0 : latitude;
	}

	@Override
	public double getLongitude() {
		Double longitude = machine.getPositionLongitude();
		return longitude == null ? 0 : longitude;
	}

	public LatLng getLocation() {
		return new LatLng(getLatitude(), getLongitude());
	}

	/** The sensors with their current values. */
	public ArrayList<SensorReading> getSensorReadings() {
		return sensors;
	}

	/** The sensors whose trace is shown at first. */
	public ArrayList<SensorReading> getSensors() {
		return sensors;
	}

	/** The sensors the trace can be narrowed to. */
	public ArrayList<SensorReading> getAvailableSensors() {
		return sensors;
	}

	@Override
	public int getIconRes() {
		return R.drawable.map_marker_moving_0;
	}

	@Override
	public String getTitle() {
		return getName();
	}

	@Override
	public String getSnippet() {
		return machine.getRegistrationNumber();
	}
}
