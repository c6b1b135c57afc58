package installation

import app.device.Device
import app.fleet2.VehicleCategory
import app.install.InstallConfirmationInputDataContainer
import app.install.InstallViewModel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * I5: confirming the installation finalizes the device (AlbeRiaFinalize), logs the installation
 * (WriteUserAction) and then completes.
 */
@RunWith(RobolectricTestRunner::class)
class InstallConfirmationTest {
    private val backend = InstallationServer(""""Devices.asmx/AlbeRiaFinalize":true,"Log.asmx/WriteUserAction":true""")

    @After fun stop() = backend.stop()

    @Test
    fun confirmingFinalizesTheDeviceAndCompletes() {
        val device = app.json.GsonFactory().create().fromJson("""{"DeviceId":21,"Name":"Tracker 21"}""", Device::class.java)
        val vm = InstallViewModel()
        vm.applyInstallState(InstallConfirmationInputDataContainer(null, device, "CD 456", VehicleCategory.van,
            1200.0, null, null, "Fleet Co", null, null, null, null, null, null, null, emptyList(), null))
        vm.startInstall()
        var completed = false
        vm.completeSignal.observeForever { completed = true }
        vm.refresh()
        backend.until { completed }
        assertTrue(backend.sent("AlbeRiaFinalize").contains("\"deviceId\":21"))
        backend.sent("WriteUserAction")
    }
}
