/*
 * Booking at a workshop that adds the workshop's name, address and phone, a summary, and a service
 * type that defaults to unspecified rather than null.
 */
package app.booking2

import app.fleet2.ServiceType
import com.google.gson.annotations.SerializedName

class WorkshopBooking : BookingBase() {
    @SerializedName("WorkshopName")
    var workshopName: String? = null

    @SerializedName("WorkshopAddress")
    var workshopAddress: String? = null

    @SerializedName("WorkshopPhone")
    var workshopPhone: String? = null

    @SerializedName("Summary")
    var summary: String? = null

    @SerializedName("ServiceType")
    var serviceType: ServiceType = ServiceType.unspecified
}
