/*
 * Holds the driver-light machine list as a one-shot event and the enabled flag as a lasting value.
 * Both setters use setValue, so they must be called on the main thread.
 */
package driverlight.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.fleet2.MachineWithPosition
import app.util.SingleLiveEvent

class DriverLightViewModel : ViewModel() {

    val machines = SingleLiveEvent<List<MachineWithPosition>>()
    val enabled = MutableLiveData<Boolean>()

    fun setMachines(machinesList: List<MachineWithPosition>) {
        machines.value = machinesList
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled.value = enabled
    }
}
