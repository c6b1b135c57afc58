/*
 * Gson-mapped work entry on a ticket. Ids default to -1, and the trip, work and distance figures
 * default to zero, when their keys are missing. billable and verified have no SerializedName and
 * start false.
 */
package app.ticket

import com.google.gson.annotations.SerializedName
import java.util.Date

class TicketWork {
    @SerializedName("TicketId")
    private var ticketId = -1
    @SerializedName("TicketWorkId")
    var ticketWorkId = -1
        private set
    @SerializedName("Note")
    var note: String? = null
    @SerializedName("PerformedById")
    private var performedById = -1
    @SerializedName("PerformedByName")
    var performedByName: String? = null
        private set
    @SerializedName("PerformedDate")
    var performedDate: Date? = null
    @SerializedName("TripSec")
    var tripSeconds: Int = 0
    @SerializedName("WorkSec")
    var workSeconds: Int = 0
    @SerializedName("DistanceKm")
    var distanceKm: Double = 0.0
    var billable = false
    var verified = false
}
