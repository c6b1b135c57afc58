package com.tortevio.unified.data.model;

import java.util.ArrayList;
import java.util.List;

import app.fleet2.MachineWithPosition;
import app.machines4.MachineFilter;
import app.machines4.MachineFilters;

/**
 * The vehicles of one sensor overview. Sort 1 keeps those with a sensor beyond its threshold, sort
 * 2 those with a sensor without value, by the temperature tab's own filter.
 */
public class VehicleDataSet {
	private final ArrayList<Vehicle> vehicles = new ArrayList<>();

	public VehicleDataSet(List<MachineWithPosition> machines) {
		for (MachineWithPosition machine : machines)
			vehicles.add(new Vehicle(machine));
	}

	public ArrayList<Vehicle> getVehicles() {
		return vehicles;
	}

	public ArrayList<Vehicle> getAllVehicles() {
		return new ArrayList<>(vehicles);
	}

	public ArrayList<Vehicle> getVehiclesBySort(int sortCriteria) {
		MachineFilter filter = sortCriteria == 1 ? MachineFilter.sensorAlarms : sortCriteria == 2 ? MachineFilter.sensorNoData : MachineFilter.all;
		List<MachineWithPosition> machines = new ArrayList<>();
		for (Vehicle vehicle : vehicles)
			machines.add(vehicle.getMachine());
		List<MachineWithPosition> kept = new MachineFilters().applyFilter(machines, filter);
		ArrayList<Vehicle> result = new ArrayList<>();
		for (Vehicle vehicle : vehicles)
			if (kept.contains(vehicle.getMachine()))
				result.add(vehicle);
		return result;
	}

	public Vehicle getVehicleById(long vehicleId) {
		for (Vehicle vehicle : vehicles)
			if (vehicle.getId() == vehicleId)
				return vehicle;
		return null;
	}
}
