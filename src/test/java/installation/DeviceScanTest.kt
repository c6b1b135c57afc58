package installation

import app.device.Device
import app.device.imei.ImeiEntryViewModel
import app.devicereg.DeviceRegistrationViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * I8: the new device for a replacement is scanned by its code and looked up with GetDeviceByCode; an
 * installed device is reported as not free (inactive), an active one is offered.
 * I6: a peripheral's MAC address scanned for a device is registered with SetBtRfidMacAddress.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceScanTest {
    private val backend = InstallationServer(
        """"Devices.asmx/GetDeviceByCode":{"DeviceId":5,"Name":"Tracker 5","ComUnitState":"4"},
        "Devices.asmx/SetBtRfidMacAddress":true""")

    @After fun stop() = backend.stop()

    @Test
    fun scannedInstalledDeviceIsReportedInactive() {
        val vm = ImeiEntryViewModel()
        vm.onScanResult("IMEI-5")
        assertEquals(5, backend.await(vm.inactiveDeviceData)!!.deviceId)
        assertNull(vm.activeDeviceData.value)
        assertTrue(backend.sent("GetDeviceByCode").contains("\"code\":\"IMEI-5\""))
    }

    @Test
    fun scannedMacAddressIsRegisteredForTheDevice() {
        val device = app.json.GsonFactory().create().fromJson("""{"DeviceId":5}""", Device::class.java)
        val vm = DeviceRegistrationViewModel()
        vm.resetDevice(device)
        vm.onScanResult("AA:BB:CC:DD:EE:FF")
        assertEquals("AA:BB:CC:DD:EE:FF", backend.await(vm.macResult))
        assertTrue(backend.sent("SetBtRfidMacAddress").contains("\"macAddress\":\"AA:BB:CC:DD:EE:FF\",\"deviceId\":5"))
    }
}
