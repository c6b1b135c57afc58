/*
 * Holds odometer readings, kilometre totals, trip counts and compensation from a JSON summary. The
 * Rental-prefixed fields repeat the same figures separately. Every value is nullable and stays
 * null when its key is absent. Outside code can only read the fields, and the two private counts
 * are not exposed at all.
 */
package app.journal.entity

import com.google.gson.annotations.SerializedName

class TripOdometerSummary {
    @SerializedName("IncomingOdometer")
    var incomingOdometer: Double? = null
        private set

    @SerializedName("OutgoingOdometer")
    var outgoingOdometer: Double? = null
        private set

    @SerializedName("PrivateKm")
    var privateKm: Double? = null
        private set

    @SerializedName("TotalKm")
    var totalKm: Double? = null
        private set

    @SerializedName("WorkKm")
    var workKm: Double? = null
        private set

    @SerializedName("TotalTripsCount")
    var totalTripsCount: Int? = null
        private set

    @SerializedName("TotalPassagesCount")
    private var totalPassagesCount: Int? = null

    @SerializedName("MileageCompensation")
    var mileageCompensation: Double? = null
        private set

    /**
     * From here on, each Rental field mirrors the field above with the matching unprefixed name.
     */
    @SerializedName("RentalPrivateKm")
    var rentalPrivateKm: Double? = null
        private set

    @SerializedName("RentalTotalKm")
    var rentalTotalKm: Double? = null
        private set

    @SerializedName("RentalWorkKm")
    var rentalWorkKm: Double? = null
        private set

    @SerializedName("RentalTotalTripsCount")
    private var rentalTotalTripsCount: Int? = null

    @SerializedName("RentalMileageCompensation")
    var rentalMileageCompensation: Double? = null
        private set
}
