/*
 * Navigation arguments for the rental trip screen, with Gson key names. They carry the mode, the
 * trip if there is one, and start and end dates that pick the default date when adding.
 */
package app.rentaltrip

import app.journal.entity.Trip
import com.google.gson.annotations.SerializedName
import java.util.Date

data class RentalTripDetailsInputDataContainer(
        @SerializedName("MeldeLorDetailsActionType")
        val meldeLorDetailsActionType: RentalTripAction,
        @SerializedName("Trip")
        val trip: Trip?,
        @SerializedName("StartDate")
        var startDate: Date?,
        @SerializedName("EndDate")
        var endDate: Date?
)
