/*
 * Split-screen input; SerializedName fixes the JSON keys MachineId and Trip.
 */
package app.tripsplit

import app.journal.entity.Trip
import com.google.gson.annotations.SerializedName

data class TripSplitInputDataContainer(
        @SerializedName("MachineId")
        val machineId: Int?,
        @SerializedName("Trip")
        val trip: Trip?
)
