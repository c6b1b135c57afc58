/*
 * Passes UNIT-9 to ScanToolViewModel.onScanError. The backend answers GetTelvoRoByCode with
 * TelvoRo 9, which is marked IsReplacement, and the test expects that unit in unavailableTool.
 */
package installation

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scantool.ScanToolViewModel

/** A unit that is itself a replacement is not installed but shown as unavailable. */
@RunWith(RobolectricTestRunner::class)
class ScanReplacementUnitTest {
    private val backend = InstallationServer(""""Tools.asmx/GetTelvoRoByCode":"@TelvoRo[0]"""",
        """"TelvoRo":[{"TelvoRoId":9,"Code":"UNIT-9","IsReplacement":true,"Tool":{"ToolId":53}}]""")

    @After fun stop() = backend.stop()

    @Test
    fun replacementUnitIsUnavailable() {
        val vm = ScanToolViewModel()
        vm.onScanError("UNIT-9")
        assertEquals(9, backend.await(vm.unavailableTool)!!.telvoRoId)
        // A null installationState shows that no installation was started for the replacement.
        assertEquals(null, vm.installationState.value)
    }
}
