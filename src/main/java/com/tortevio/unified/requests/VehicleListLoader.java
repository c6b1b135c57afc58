package com.tortevio.unified.requests;

import android.content.Context;

import com.tortevio.unified.data.model.VehicleDataSet;

import org.koin.java.KoinJavaComponent;

import garmetia.api.GarmeTiaApi;

/**
 * Loads the vehicles with temperature sensors (Sensor.asmx/GetVehicleSensorOverview) through the
 * program's sensor gateway; call it off the main thread.
 */
public class VehicleListLoader {
	public VehicleListLoader(Context context) {
	}

	public VehicleDataSet loadVehicleData() {
		GarmeTiaApi api = KoinJavaComponent.get(GarmeTiaApi.class);
		return new VehicleDataSet(api.getMachines().blockingGet());
	}
}
