package installation

import app.tool.TelvoRo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tools.replacement.ToolReplacementViewModel

/**
 * TI2: the units overview lists the company's units from GetIxtaRa, split into beacon and label units,
 * on the "to set up" tab only the units not yet configured; replacing a unit sends ReplaceTelvoRo.
 */
@RunWith(RobolectricTestRunner::class)
class ToolUnitsOverviewTest {
    private val backend = InstallationServer(""""Tools.asmx/GetIxtaRa":[
        {"TelvoRoId":1,"Type":"1","Status":"0","Beacon":{"MajorId":"1","MinorId":"2"}},
        {"TelvoRoId":2,"Type":"2","Status":"0","Label":{"SerialNumber":"L-2"}},
        {"TelvoRoId":3,"Type":"2","Status":"1","Label":{"SerialNumber":"L-3"},"Tool":{"ToolId":30}}],
        "Tools.asmx/ReplaceTelvoRo":true""")

    @After fun stop() = backend.stop()

    @Test
    fun listsUnitsToSetUpAndReplacesOne() {
        val vm = ToolReplacementViewModel()
        vm.updateSetupState()
        val lists = backend.await(vm.unitLists)!!
        assertEquals(listOf(1), lists.beaconIxtaRaList.map { it.telvoRoId })
        assertEquals(listOf(2), lists.labelIxtaRaList.map { it.telvoRoId })
        assertEquals(2, vm.resultCount.value)

        val units = app.json.GsonFactory().create().fromJson(
            """[{"TelvoRoId":3,"Tool":{"ToolId":30}},{"TelvoRoId":4}]""", Array<TelvoRo>::class.java)
        vm.replaceTelvoRo(units[1], units[0])
        backend.await(vm.loading) { backend.server.requests().any { r -> r.contains("ReplaceTelvoRo ") } && it == false }
        assertTrue(backend.sent("ReplaceTelvoRo").contains("\"telvoRoId\":4,\"toolId\":30"))
    }
}
