/*
 * Keeps device installation state in one ViewModel as SingleLiveEvent holders, so screens sharing
 * the ViewModel can observe each value. Every setter only passes its argument to its holder's
 * setValue. setMachine and setStatus also accept null.
 */
package app.devicemessages

import androidx.lifecycle.ViewModel
import app.device.Device
import app.device.DeviceConfiguration
import app.fleet2.CarUsageType
import app.fleet2.FuelType
import app.util.SingleLiveEvent
import app.jobs.Job

class DeviceInstallationViewModel : ViewModel() {
    val deviceData = SingleLiveEvent<Device>()
    val macAddressData = SingleLiveEvent<String>()
    val machineVehicleTypeData = SingleLiveEvent<Job>()
    val machineData = SingleLiveEvent<FuelType>()
    val statusData = SingleLiveEvent<CarUsageType>()
    val deviceInputData = SingleLiveEvent<DeviceConfiguration>()
    /**
     * Holds the whole list, while deviceInputData holds one configuration; each is set on its own,
     * and nothing here keeps the two in step.
     */
    val deviceInputsData = SingleLiveEvent<List<DeviceConfiguration>>()

    fun setDevice(device: Device) {
        deviceData.setValue(device)
    }

    fun setMachine(machine: FuelType?) {
        machineData.setValue(machine)
    }

    fun setStatus(status: CarUsageType?) {
        statusData.setValue(status)
    }

    fun setMachineVehicleType(machineVehicleTypeItem: Job) {
        machineVehicleTypeData.setValue(machineVehicleTypeItem)
    }

    fun setMacAddress(macAddress: String) {
        macAddressData.setValue(macAddress)
    }

    fun setDeviceInput(deviceInput: DeviceConfiguration) {
        deviceInputData.setValue(deviceInput)
    }

    fun setDeviceInputs(deviceInputs: List<DeviceConfiguration>) {
        deviceInputsData.setValue(deviceInputs)
    }
}
