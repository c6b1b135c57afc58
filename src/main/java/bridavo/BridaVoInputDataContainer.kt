package bridavo

import app.fleet2.Machine
import com.google.gson.annotations.SerializedName

/**
 * What the report menu opens with: the car the reports are about. BridaVoNavigation carries it as
 * JSON in the fragment's arguments.
 */
data class BridaVoInputDataContainer(
    @SerializedName("Machine") val machine: Machine?
)
