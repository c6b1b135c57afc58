/*
 * Extends MachineInfo with the driver's identities, read from the DriverIdentities JSON array as
 * DeviceInfo records.
 */
package app.model5

import app.model3.MachineInfo
import com.google.gson.annotations.SerializedName

class DriverProfile : MachineInfo() {
    @SerializedName("DriverIdentities")
    var driverIdentities: List<DeviceInfo>? = null
        private set
}
