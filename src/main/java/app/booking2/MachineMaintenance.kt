/*
 * A Machine with a maintenance status read from MachineMaintenanceStatus or Status, defaulting to
 * unspecified.
 */
package app.booking2

import app.fleet2.BookingStatus
import app.fleet2.Machine
import com.google.gson.annotations.SerializedName

class MachineMaintenance : Machine() {
    @SerializedName(value = "MachineMaintenanceStatus", alternate = ["Status"])
    var machineMaintenanceStatus: BookingStatus = BookingStatus.unspecified
}
