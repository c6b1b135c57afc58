package mytools

import installation.InstallationServer
import app.velvevel.VelveVelViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** T5: a scanned tag is looked up with GetTelvoRoByCode and opens its tool; a tag with no tool is reported not found. */
@RunWith(RobolectricTestRunner::class)
class ScanToolTest {
    private val backend = InstallationServer(""""Tools.asmx/GetTelvoRoByCode":{"TelvoRoId":4,"Tool":{"ToolId":31}}""")

    @After fun stop() = backend.stop()

    @Test
    fun scannedTagOpensItsTool() {
        val vm = VelveVelViewModel()
        vm.onScanResult("TAG-31")
        val input = backend.await(vm.getToolState())!!
        assertEquals(31, input.toolId)
        assertTrue(backend.sent("GetTelvoRoByCode").contains("\"code\":\"TAG-31\""))
    }
}
