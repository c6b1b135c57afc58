package app.accident

import app.fleet2.OperationalState2
import app.fleet2.WorkOrderStatus
import com.google.gson.annotations.SerializedName

/** A reported machine accident (VehicleControl.asmx): where it happened and its work-order state. */
class Accident {
    @SerializedName("Id")
    val id: Int = -1

    @SerializedName("Latitude")
    val latitude: Double? = null

    @SerializedName("Longitude")
    val longitude: Double? = null

    @SerializedName("Status")
    val status: WorkOrderStatus? = null

    /** The state the machine was reported in (ReportAccident's vehicleOperationalState). */
    @SerializedName("VehicleOperationalState")
    val vehicleOperationalState: OperationalState2? = null
}
