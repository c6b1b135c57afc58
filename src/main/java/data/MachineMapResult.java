/*
 * Holds the parsed vehicles in the order they were added and finds one by id with a linear scan.
 */
package data;

import java.util.ArrayList;
import java.util.List;

import app.model2.ChartEntry;

/**
 * Machine.asmx/GetMachineMapOverview: the vehicles with their last position (json.MachinePositionParser).
 */
public class MachineMapResult {

    private final List<ChartEntry> vehicles = new ArrayList<>();

    public void addItem(ChartEntry vehicle) {
        vehicles.add(vehicle);
    }

    public List<ChartEntry> getVehicles() {
        return vehicles;
    }

    /**
     * Returns the first vehicle whose id matches, or null when none does.
     */
    public ChartEntry getVehicleById(long machineId) {
        for (ChartEntry vehicle : vehicles)
            if (vehicle.getId() == machineId)
                return vehicle;
        return null;
    }
}
