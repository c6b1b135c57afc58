package com.tortevio.unified.data.model;

import java.util.Date;

import app.fleet2.KpiSample;

/** One value of a sensor's trace (a KPI sample of Kpi.asmx/GetAllValuesKpiDataForMachine). */
public class TemperatureReading {
	private final Date time;
	private final Double value;

	public TemperatureReading(KpiSample sample) {
		this.time = sample.getTimestamp();
		this.value = sample.getKpiValue();
	}

	public Date getTime() {
		return time;
	}

	public Double getValue() {
		return value;
	}
}
