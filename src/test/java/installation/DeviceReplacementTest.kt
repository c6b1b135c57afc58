package installation

import app.device.Device
import app.galvevia.GalveViaViewModel
import app.navigation2.DeviceShelfViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * I3: in the devices overview, a waiting device picked to replace the vehicle's current device is checked
 * (ReplaceDevice with the vehicle's machine), taken off the shelf (AlbeRiaFinalize), the replacement is
 * logged (WriteUserAction) and reported done.
 * I1: a scanned device that is installed opens that device.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceReplacementTest {
    private val backend = InstallationServer(
        """"Devices.asmx/ReplaceDevice":true,"Devices.asmx/AlbeRiaFinalize":true,"Log.asmx/WriteUserAction":true,
        "Devices.asmx/GetDeviceByCode":{"DeviceId":12,"Name":"Tracker 12","ComUnitState":"4"}""")

    @After fun stop() = backend.stop()

    private fun device(json: String) = app.json.GsonFactory().create().fromJson(json, Device::class.java)

    @Test
    fun pickedDeviceReplacesTheVehiclesDevice() {
        val vm = GalveViaViewModel()
        val current = device("""{"DeviceId":3,"Name":"Old","Machine":{"MachineId":77,"RegistrationNumber":"AB 123"}}""")
        vm.confirmDeviceReplacement(current, device("""{"DeviceId":9,"Name":"New"}"""))
        assertEquals(3, backend.await(vm.resultCode))
        assertEquals(null, vm.error.value)
        assertTrue(backend.sent("ReplaceDevice").contains("\"deviceId\":9,\"machineId\":77"))
        assertTrue(backend.sent("AlbeRiaFinalize").contains("\"deviceId\":9"))
        backend.sent("WriteUserAction")
    }

    @Test
    fun scannedInstalledDeviceOpensIt() {
        val vm = DeviceShelfViewModel()
        vm.onScanResult("QR-12")
        assertEquals(12, backend.await(vm.deviceEvents)!!.deviceId)
    }
}
