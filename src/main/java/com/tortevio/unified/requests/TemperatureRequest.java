/*
 * The setters give the vehicle id, sensor key and date range. runInBackground asks the
 * Koin-provided KpiRepository for the samples, blocks until they arrive, and wraps each one as a
 * TemperatureReading in the readings list. loadCached then reports failure when that list is empty
 * and completion otherwise. getReadings hands that same list to the caller.
 */
package com.tortevio.unified.requests;

import android.content.Context;

import com.tortevio.unified.data.model.TemperatureReading;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.fleet2.KpiSample;
import app.kpi2.KpiRepository;
import app.task.DataEvent;

/**
 * Loads one sensor's readings of a vehicle between two dates (Kpi.asmx/GetAllValuesKpiDataForMachine,
 * the sensor's key as KPI name). A reply without readings ends the request without success.
 */
public class TemperatureRequest extends DataEvent {
	private int identifier;
	private String sensorKey;
	private Date fromDate;
	private Date toDate;
	/**
	 * Never cleared here, so each call of runInBackground appends after whatever the list already
	 * holds.
	 */
	private final ArrayList<TemperatureReading> readings = new ArrayList<>();

	public TemperatureRequest(Context context) {
		super(context);
	}

	@Override
	protected void runInBackground() {
		KpiRepository repository = KoinJavaComponent.get(KpiRepository.class);
		List<KpiSample> samples = repository.getKpiValues(identifier, sensorKey, fromDate, toDate).blockingGet();
		for (KpiSample sample : samples)
			readings.add(new TemperatureReading(sample));
	}

	@Override
	protected void loadCached() {
		if (readings.isEmpty())
			notifyFailed();
		else
			notifyCompleted();
	}

	public void setIdentifier(int identifier) {
		this.identifier = identifier;
	}

	public String getSensorKey() {
		return sensorKey;
	}

	public void setSensorKey(String sensorKey) {
		this.sensorKey = sensorKey;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public ArrayList<TemperatureReading> getReadings() {
		return readings;
	}
}
