/*
 * Gson-mapped device record filled from the JSON keys named in SerializedName. The setters are
 * private, so code outside the class only reads the fields, and each field stays null when its key
 * is absent.
 */
package app.model5

import app.fleet2.DriverIdType
import app.machine.ReportedMachine
import app.model3.MachineWithIds
import com.google.gson.annotations.SerializedName

open class DeviceInfo {
    @SerializedName("DeviceId")
    var deviceId: Int? = null
        private set

    @SerializedName("Type")
    private var type: DriverIdType? = null

    @SerializedName("User")
    var user: MachineWithIds? = null
        private set

    @SerializedName("LastReportedMachine")
    var lastReportedMachine: ReportedMachine? = null
        private set
}
