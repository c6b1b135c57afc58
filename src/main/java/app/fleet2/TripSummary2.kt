package app.fleet2

import app.journal.entity.Trip
import app.journal.entity.TripPosition
import ww.c_2

 class TripSummary2 {
    @c_2("LastTrip")
    var lastTrip: Trip? = null

    @c_2("OngoingTrip")
    var ongoingTrip: Trip? = null

    /**
     * Defaults to 0.0, and unlike odometer only this class can change it.
     */
    @c_2("TodayDistance")
    var todayDistance = 0.0
        private set

    @c_2("Odometer")
    var odometer = 0.0

    @c_2("OngoingTripRoutePoints")
    var ongoingTripRoutePoints: List<TripPosition> = emptyList()
}
