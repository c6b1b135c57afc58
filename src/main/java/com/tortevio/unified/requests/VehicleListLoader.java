package com.tortevio.unified.requests;

import android.content.Context;

import com.tortevio.unified.data.model.VehicleDataSet;

import org.koin.java.KoinJavaComponent;

import driverlight.api.DriverLightApi;

/**
 * Loads the vehicles with temperature sensors (Sensor.asmx/GetVehicleSensorOverview) through the
 * program's sensor gateway; call it off the main thread.
 */
public class VehicleListLoader {
	public VehicleListLoader(Context context) {
	}

	public VehicleDataSet loadVehicleData() {
		DriverLightApi api = KoinJavaComponent.get(DriverLightApi.class);
		return new VehicleDataSet(api.getMachines().blockingGet());
	}
}
