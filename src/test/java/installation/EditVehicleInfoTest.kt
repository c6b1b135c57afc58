package installation

import app.device.Device
import app.devicemessages.EditVehicleInfoInputDataContainer
import app.telsato.RegistrationStep
import app.vehicle.VehicleInfoViewModel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * I9: the vehicle info of an installed device is loaded into the form (GetMachineConfiguration, then the type's
 * GetInstallTemplate); saving sends the form to UpdateMachineConfiguration, logs the edit (WriteUserAction) and
 * closes the screen.
 */
@RunWith(RobolectricTestRunner::class)
class EditVehicleInfoTest {
    private val backend = InstallationServer(
        """"Devices.asmx/GetMachineConfiguration":{"MachineId":7,"RegistrationNumber":"CD 456","VehicleType":"1",
        "Model":"FH"},"Devices.asmx/GetInstallTemplate":{},"Devices.asmx/UpdateMachineConfiguration":true,
        "Log.asmx/WriteUserAction":true""")

    @After fun stop() = backend.stop()

    @Test
    fun savingTheLoadedFormUpdatesTheMachineAndCloses() {
        val device = app.json.GsonFactory().create().fromJson("""{"DeviceId":5,"Machine":{"MachineId":7}}""", Device::class.java)
        val vm = VehicleInfoViewModel()
        vm.restoreState(EditVehicleInfoInputDataContainer(device, device.machine, true, true))
        vm.initForm()
        backend.until { vm.representer.getCurrentState() == RegistrationStep.fullInfo }
        var closed = false
        vm.closeEventProperty.observeForever { closed = true }
        vm.loadExpenses()
        backend.until { closed }
        val update = backend.sent("UpdateMachineConfiguration")
        assertTrue(update.contains("\"machineId\":7") && update.contains("\"registrationNumber\":\"CD456\"") &&
            update.contains("\"model\":\"FH\""))
        backend.sent("WriteUserAction")
    }
}
