/*
 * Gson model of a trip state, mapping capitalised JSON names onto Kotlin properties. A field
 * missing from the JSON keeps its initialiser default, such as null, false or
 * AccessStatus.unspecified.
 */
package trip.data

import app.fleet2.AccessStatus
import com.google.gson.annotations.SerializedName
import java.util.Date

class TripRecord
{
    @SerializedName("PossibleStartCalibrationDate")
    val possibleStartCalibrationDate: Date? = null

    @SerializedName("IsOngoingTrip")
    val isOngoingTrip: Boolean = false

    @SerializedName("Speed")
    val speed: Double? = null

    @SerializedName("OemOdometer")
    val oemOdometer: OemOdometer? = null

    @SerializedName("Status")
    val status: AccessStatus = AccessStatus.unspecified
}
