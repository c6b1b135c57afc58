/*
 * Trip filters: private (0), work (1) or all trips (2).
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class TripType(val value: Int) {
    @SerializedName("0")
    privateTrips(0),
    @SerializedName("1")
    workTrips(1),
    @SerializedName("2")
    allTrips(2);

    companion object
}
