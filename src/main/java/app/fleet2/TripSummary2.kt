/*
 * Trip summary filled by Gson. The last and ongoing trips may be null, the distances start at 0.0
 * and the route points start empty. Only todayDistance is read-only outside the class.
 */
package app.fleet2

import app.journal.entity.Trip
import app.journal.entity.TripPosition
import com.google.gson.annotations.SerializedName

 class TripSummary2 {
    @SerializedName("LastTrip")
    var lastTrip: Trip? = null

    @SerializedName("OngoingTrip")
    var ongoingTrip: Trip? = null

    @SerializedName("TodayDistance")
    var todayDistance = 0.0
        private set

    @SerializedName("Odometer")
    var odometer = 0.0

    @SerializedName("OngoingTripRoutePoints")
    var ongoingTripRoutePoints: List<TripPosition> = emptyList()
}
