/*
 * Input for trip details: the trip shown, an optional machine, a flag that hides trip time, and a
 * replaceable, mutable trip list, read from capitalised JSON keys.
 */
package app.tripdetails

import app.fleet2.Machine
import app.journal.entity.Trip
import com.google.gson.annotations.SerializedName

data class TripDetailsInputDataContainer(@SerializedName("Machine") val machine: Machine?,
                                         @SerializedName("Trip") val trip: Trip,
                                         @SerializedName("ShouldHideTripTime") val shouldHideTripTime: Boolean,
                                         @SerializedName("TripsList") var tripsList: MutableList<Trip>)
