/*
 * Resolves a machine from a registration number in two chained requests: registerMachine yields an
 * id, then getDeviceInfo loads the machine by that id. An error from either request reaches the
 * subscriber as the Single's error.
 */
package app.machines4

import api.DeviceService
import app.fleet2.Machine
import app.repository.MachineApi
import io.reactivex.Single

class MachineLookup(private val machineService: MachineApi, private val devicesService: DeviceService) {
    fun getMachineByRegistrationNumber(accountId: Int?, registrationNumber: String): Single<Machine?> {
        return machineService.registerMachine(accountId, registrationNumber)
            .flatMap<Machine?> { machineByRegistrationNumber ->
                // A machineId of -1 yields a null machine
                if (machineByRegistrationNumber.machineId == -1) {
                    return@flatMap Single.just<Machine?>(null)
                }
                devicesService.getDeviceInfo(machineByRegistrationNumber.machineId).flatMap<Machine?> { machine: Machine ->
                    machine.hasDevice  = machineByRegistrationNumber.hasDevice
                    machine.company   = machineByRegistrationNumber.company
                    return@flatMap Single.just<Machine?>(machine)
                }
            }
    }
}
