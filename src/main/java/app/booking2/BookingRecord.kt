package app.booking2

import com.google.gson.annotations.SerializedName

/** The counts of open vehicle-control bookings of a vehicle, by kind. */
class BookingRecord {
    @SerializedName("Inspections")
    var inspections: Int = 0

    @SerializedName("PlannedServices")
    var plannedServices: Int = 0

    @SerializedName("UnplannedServices")
    var unplannedServices: Int = 0
}
