package app.evvitor

import app.journal.entity.Trip
import com.google.gson.annotations.SerializedName

/**
 * SerializedName fixes the JSON keys, so renaming these properties keeps the keys.
 */
data class EvviTorInputDataContainer(
        @SerializedName("MachineId")
        val machineId: Int?,
        @SerializedName("Trip")
        val trip: Trip?
)
