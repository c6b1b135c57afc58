package trip.data

import com.google.gson.annotations.SerializedName

/**
 * A row of Machine.asmx/GetVehicleTripsDistanceOverview: a car's work and private kilometres and trips of a year, as
 * the car screen's distance panel shows them.
 */
class VehicleTripsDistanceOverview(
    @SerializedName("Year") val year: Int? = null,
    @SerializedName("WorkKm") val workKm: Double? = null,
    @SerializedName("WorkTrips") val workTrips: Int? = null,
    @SerializedName("PrivateKm") val privateKm: Double? = null,
    @SerializedName("PrivateTrips") val privateTrips: Int? = null,
)
