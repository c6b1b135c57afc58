/*
 * Extends MachineInfo with a rental trip count and a partner type; only rentalTripsCount has a
 * public setter.
 */
package app.model5

import app.model3.MachineInfo
import com.google.gson.annotations.SerializedName

open class RentalSummary : MachineInfo() {
    @SerializedName("RentalTripsCount")
    var rentalTripsCount: Int? = null

    @SerializedName("PartnerType")
    var partnerType: Int? = null
        private set
}
