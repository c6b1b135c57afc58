package trip.data

import com.google.gson.annotations.SerializedName

/** The odometer value the vehicle's own system (OEM) reports. */
class OemOdometer : DeviceReadiness {
    @SerializedName("Value")
    val value: Double? = null
    @SerializedName("IsInstalled")
    override val isInstalled: Boolean = false
    @SerializedName("IsReporting")
    override val isReporting: Boolean = false
    @SerializedName("IsOn")
    override val isOn: Boolean = false
}
