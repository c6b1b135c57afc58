/*
 * Gson target for a payload holding a partner type and a trip id. Equality and hashing cover both
 * fields.
 */
package app.notification2

import app.fleet2.LeasingCompany
import com.google.gson.annotations.SerializedName

class TripsDataNotReportedToPartnerPayload {

    /**
     * Gson fills this field by reflection. If PartnerType is absent it stays unset, and equals,
     * hashCode and toString then throw UninitializedPropertyAccessException.
     */
    @SerializedName("PartnerType")
    private lateinit var partnerCompanyType: LeasingCompany
    @SerializedName("TripId")
    private var tripId: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TripsDataNotReportedToPartnerPayload) return false

        if (partnerCompanyType != other.partnerCompanyType) return false
        if (tripId != other.tripId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = partnerCompanyType.hashCode()
        result = 31 * result + tripId
        return result
    }

    override fun toString(): String {
        return "TripsDataNotReportedToPartnerPayload(partnerCompanyType=$partnerCompanyType, tripId=$tripId)"
    }
}
