/*
 * Holds a list of positioned machines and a scroll-to-top flag, defaulting to empty and false,
 * under Gson field names.
 */
package temperature2

import app.fleet2.MachineWithPosition
import com.google.gson.annotations.SerializedName

data class TemperatureMachinesDataContainer(
        @SerializedName("TemperatureMachinesList")
        val temperatureMachinesList: List<MachineWithPosition> = emptyList(),
        @SerializedName("ShouldScrollToTop")
        val shouldScrollToTop: Boolean = false
)
