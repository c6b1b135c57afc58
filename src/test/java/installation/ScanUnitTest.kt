package installation

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velvevel.VelveVelViewModel

/**
 * TI1: a scanned unit code is looked up with GetTelvoRoByCode; a unit on a tool opens that tool for
 * installation, a unit waiting for its replacement is reported unavailable.
 */
@RunWith(RobolectricTestRunner::class)
class ScanUnitTest {
    private val backend = InstallationServer(""""Tools.asmx/GetTelvoRoByCode":{"TelvoRoId":8,"Tool":{"ToolId":52}}""")

    @After fun stop() = backend.stop()

    @Test
    fun scannedUnitOpensItsToolForInstallation() {
        val vm = VelveVelViewModel()
        vm.onScanResult("UNIT-8")
        val input = backend.await(vm.installationState)!!
        assertEquals(52, input.toolId)
        assertTrue(backend.sent("GetTelvoRoByCode").contains("\"code\":\"UNIT-8\""))
    }
}

/** TI1: a unit that is itself a replacement is not installed but shown as unavailable. */
@RunWith(RobolectricTestRunner::class)
class ScanReplacementUnitTest {
    private val backend = InstallationServer(""""Tools.asmx/GetTelvoRoByCode":{"TelvoRoId":9,"IsReplacement":true,"Tool":{"ToolId":53}}""")

    @After fun stop() = backend.stop()

    @Test
    fun replacementUnitIsUnavailable() {
        val vm = VelveVelViewModel()
        vm.onScanError("UNIT-9")
        assertEquals(9, backend.await(vm.unavailableTool)!!.telvoRoId)
        assertEquals(null, vm.installationState.value)
    }
}
