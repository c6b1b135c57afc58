package app.tripdetails

import app.fleet2.Machine
import app.journal.entity.Trip
import ww.c_2

/**
 * Input for trip details: machine may be null, and tripsList is mutable and reassignable.
 */
data class TripDetailsInputDataContainer(@c_2("Machine") val machine: Machine?,
                                         @c_2("Trip") val trip: Trip,
                                         @c_2("ShouldHideTripTime") val shouldHideTripTime: Boolean,
                                         @c_2("TripsList") var tripsList: MutableList<Trip>)
