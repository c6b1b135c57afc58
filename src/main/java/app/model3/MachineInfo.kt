package app.model3

import com.google.gson.annotations.SerializedName

/** A driver as the trip lists and reports name it: id and name, and the driver id and name. */
open class MachineInfo {
    @SerializedName("Id")
    var id: Int = -1

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("DriverId")
    var driverId: Int? = null

    @SerializedName("DriverName")
    var driverName: String? = null
}
