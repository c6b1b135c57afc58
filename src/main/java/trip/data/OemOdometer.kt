package trip.data

import com.google.gson.annotations.SerializedName

/** The odometer value the vehicle's own system (OEM) reports. */
class OemOdometer {
    @SerializedName("Value")
    val value: Double? = null
}
