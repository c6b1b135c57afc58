package model

import com.google.gson.annotations.SerializedName

/** A fleet manager of the company (Fleet.asmx/GetFleetManagers). */
class FleetManager {
    @SerializedName("FleetManagerId")
    val id: Int = -1

    @SerializedName("Name")
    val name: String? = null

    val fleetManagerId: Int get() = id
}
