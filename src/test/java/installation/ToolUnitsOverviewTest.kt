/*
 * Calls ToolReplacementViewModel.replaceTelvoRo with unit 4 as the new unit and unit 3, which
 * carries tool 30, as the replaced unit. It then checks that the ReplaceTelvoRo body pairs
 * telvoRoId 4 with toolId 30 and that no error event was posted.
 */
package installation

import app.tool.TelvoRo
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tools.replacement.ToolReplacementViewModel

/**
 * Replacing a unit from the units overview sends ReplaceTelvoRo with the new unit and the replaced
 * unit's tool (the list itself: ToolsInstallationTabTest).
 */
@RunWith(RobolectricTestRunner::class)
class ToolUnitsOverviewTest {
    private val backend = InstallationServer("", """"Tool":[{"ToolId":30,"Name":"Saw"}],
        "TelvoRo":[{"TelvoRoId":3,"Status":"2","Tool":{"ToolId":30}},{"TelvoRoId":4,"Status":"0","IsReplacement":true}]""")

    @After fun stop() = backend.stop()

    @Test
    fun replacesAUnit() {
        val vm = ToolReplacementViewModel()
        val units = app.json.GsonFactory().create().fromJson(
            """[{"TelvoRoId":3,"Tool":{"ToolId":30}},{"TelvoRoId":4}]""", Array<TelvoRo>::class.java)
        vm.replaceTelvoRo(units[1], units[0])
        // Loading being false says nothing on its own about whether the call happened, so the
        // predicate also requires a recorded ReplaceTelvoRo request.
        backend.await(vm.loading) { backend.server.requests().any { r -> r.contains("ReplaceTelvoRo ") } && it == false }
        assertTrue(backend.sent("ReplaceTelvoRo").contains("\"telvoRoId\":4,\"toolId\":30"))
        assertNull(vm.errorEvent.value)
    }
}
