/*
 * Groups a booking, a service record and inspection counts under JSON keys, each defaulting to a
 * new empty instance.
 */
package app.booking2

import com.google.gson.annotations.SerializedName

class BookingBundle {
    @SerializedName("Booking")
    var booking: BookingRecord = BookingRecord()

    @SerializedName("Service")
    var service: ServiceRecord = ServiceRecord()

    @SerializedName("Inspection")
    var inspection: InspectionStatistics = InspectionStatistics()
}
