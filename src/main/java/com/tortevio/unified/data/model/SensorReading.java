package com.tortevio.unified.data.model;

import java.util.ArrayList;

import app.fleet2.SensorValue;

/**
 * A sensor of a temperature vehicle with its current value and, once the sensor trace loaded them,
 * its readings of the shown day. The key is the sensor's KPI name.
 */
public class SensorReading {
	private final SensorValue sensor;
	private ArrayList<TemperatureReading> readings = new ArrayList<>();

	public SensorReading(SensorValue sensor) {
		this.sensor = sensor;
	}

	public long getId() {
		return sensor.getSensorId();
	}

	public String getKey() {
		return sensor.getName();
	}

	public String getName() {
		return getLabel();
	}

	public String getLabel() {
		String description = sensor.getDescription();
		return description == null || description.isEmpty() ? sensor.getName() : description;
	}

	public String getPrefix() {
		return "";
	}

	public String getUnit() {
		return sensor.getUnit() == null ? "" : sensor.getUnit();
	}

	public String getValue() {
		if (sensor.getFormattedValue() != null)
			return sensor.getFormattedValue();
		return sensor.getValue() == null ? "" : String.valueOf(sensor.getValue());
	}

	/** The sensor's status: 0 no value, 1 ok, 2 old value, 3 above and 4 below its threshold. */
	public int getType() {
		return sensor.getStatus().getValue();
	}

	public ArrayList<TemperatureReading> getReadings() {
		return readings;
	}

	public void setReadings(ArrayList<TemperatureReading> readings) {
		this.readings = readings;
	}
}
