package app.booking2

import app.fleet2.BookingStatus
import app.fleet2.Machine
import ww.c_2

class MachineMaintenance : Machine() {
    /**
     * The type is non-null, and the value starts as BookingStatus.unspecified.
     */
    @c_2(value = "MachineMaintenanceStatus", alternate = ["Status"])
    var machineMaintenanceStatus: BookingStatus = BookingStatus.unspecified
}
