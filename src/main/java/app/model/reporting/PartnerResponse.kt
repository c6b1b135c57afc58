/*
 * Payload nested in ErrorResponse.error, carrying an ErrorCode type, a TripList and a
 * LeasingCompany partner type; each one stays null when its key is absent.
 */
package app.model.reporting

import app.fleet2.ErrorCode
import app.fleet2.LeasingCompany
import com.google.gson.annotations.SerializedName

class PartnerResponse {

    @SerializedName("Type")
    var type: ErrorCode? = null
        private set

    @SerializedName("Data")
    var data: TripList? = null
        private set

    @SerializedName("PartnerType")
    var partnerType: LeasingCompany? = null
        private set
}
