package trip.data

/**
 * A row of Machine.asmx/GetVehicleTripsDistanceOverview. No screen reads its fields yet, so it
 * declares none.
 */
class VehicleTripsDistanceOverview
