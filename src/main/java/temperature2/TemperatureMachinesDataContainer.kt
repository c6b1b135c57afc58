package temperature2

import app.fleet2.MachineWithPosition
import ww.c_2

/**
 * Both fields have defaults, so an empty list and no scroll need no arguments.
 */
data class TemperatureMachinesDataContainer(
        @c_2("TemperatureMachinesList")
        val temperatureMachinesList: List<MachineWithPosition> = emptyList(),
        @c_2("ShouldScrollToTop")
        val shouldScrollToTop: Boolean = false
)
