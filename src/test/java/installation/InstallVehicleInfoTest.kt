package installation

import app.device.Device
import app.telsato.RegistrationStep
import installation2.InstallationViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * I5: the installation's vehicle form is filled from the device's machine (GetMachineConfiguration) and
 * the vehicle type's templates (GetInstallTemplate); continuing installs the device with the form's values
 * (AlbeRia), reloads it (GetDevice), logs the installation (WriteUserAction) and hands the confirmation on.
 */
@RunWith(RobolectricTestRunner::class)
class InstallVehicleInfoTest {
    private val backend = InstallationServer(
        """"Devices.asmx/GetMachineConfiguration":{"MachineId":7,"RegistrationNumber":"AB 123","VehicleType":"1",
        "Manufacturer":"Volvo"},"Devices.asmx/GetInstallTemplate":{},"Devices.asmx/AlbeRia":"0",
        "Devices.asmx/GetDevice":{"DeviceId":5,"Name":"Tracker 5"},"Log.asmx/WriteUserAction":true""")

    @After fun stop() = backend.stop()

    @Test
    fun continuingTheFilledFormInstallsTheDevice() {
        val device = app.json.GsonFactory().create().fromJson("""{"DeviceId":5,"Machine":{"MachineId":7}}""", Device::class.java)
        val vm = InstallationViewModel()
        vm.setDevice(device, null, null)
        vm.startInstallation()
        backend.until { vm.getPresenter().getCurrentState() == RegistrationStep.fullInfo }
        vm.refresh()
        val result = backend.await(vm.getInstallationResult())!!
        assertEquals("AB123", result.registrationNumber)
        assertEquals("Volvo", result.manufacturer)
        val install = backend.sent("AlbeRia")
        assertTrue(install.contains("\"deviceId\":5") && install.contains("\"registrationNumber\":\"AB123\"") &&
            install.contains("\"vehicleType\":1"))
        backend.sent("WriteUserAction")
    }
}
