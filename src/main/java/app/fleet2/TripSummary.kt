/*
 * Extends Machine with trip counts, times in seconds and distances in km, each split into total,
 * private and work parts and filled by Gson from the PascalCase keys. The numbers default to zero,
 * so a missing key reads as 0, not null.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

class TripSummary: Machine() {

    /**
     * tripCount, tripTimeSec, tripDistanceKm, attested and both odometer fields are private and
     * have no accessor, so outside code sees only the private and work splits.
     */
    @SerializedName("TripCount")
    private var tripCount: Int = 0

    @SerializedName("TripTimeSec")
    private var tripTimeSec: Int = 0

    @SerializedName("TripDistanceKm")
    private var tripDistanceKm: Double = 0.0

    @SerializedName("TripPrivateCount")
    var tripPrivateCount: Int = 0
        private set

    @SerializedName("TripPrivateTimeSec")
    var tripPrivateTimeSec: Int = 0
        private set

    @SerializedName("TripPrivateDistanceKm")
    var tripPrivateDistanceKm: Double = 0.0
        private set

    @SerializedName("TripWorkCount")
    var tripWorkCount: Int = 0
        private set

    @SerializedName("TripWorkTimeSec")
    var tripWorkTimeSec: Int = 0
        private set

    @SerializedName("TripWorkDistanceKm")
    var tripWorkDistanceKm: Double = 0.0
        private set

    @SerializedName("Attested")
    private var attested: Boolean = false

    @SerializedName("IngoingOdometerKm")
    private var ingoingOdometerKm: Double = 0.0

    @SerializedName("OutgoingOdometerKm")
    private var outgoingOdometerKm: Double = 0.0
}
