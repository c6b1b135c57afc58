package data;

import java.util.ArrayList;
import java.util.List;

import app.model2.LineItem;

/**
 * Trips.asmx/GetVehicleOverview: per vehicle, its trips of the period and their totals
 * (json.VehicleParser).
 */
public class VehicleStore {

    private final ArrayList<LineItem> vehicles = new ArrayList<>();

    public ArrayList<LineItem> getVehicles() {
        return vehicles;
    }

    public List<LineItem> getVehicleOverview() {
        return vehicles;
    }
}
