package myfleet

import app.machines3.VehicleControlAction
import app.valralio.QuickActionsProvider
import app.valralio.ValraLioMachineDetailsInputDataContainer
import app.valralio.VehicleInfoViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import stubs.server.FleetServer
import ui.details.DetailsItem

/** F9: the machine details show the machine from Fleet.asmx/GetMachine; its quick action opens the accident report for it. */
@RunWith(RobolectricTestRunner::class)
class FleetMachineDetailsTest {
    private val server: FleetServer = FleetStandIn.start()

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    @Test
    fun theMachineIsShownAndReportsAnAccident() {
        val viewModel = VehicleInfoViewModel()
        viewModel.setMachineId(ValraLioMachineDetailsInputDataContainer(1))
        viewModel.start()
        val rows = FleetStandIn.waitFor { viewModel.errorEvents.value }!!.filterIsInstance<DetailsItem>()

        assertTrue(server.requests().any { it.contains("Fleet.asmx/GetMachine ") && it.contains("\"machineId\":1") })
        assertEquals("Dana Driver", rows.last().value)
        assertEquals(true, viewModel.loadingState.value)

        val report = QuickActionsProvider().getQuickActions().single { it.type == VehicleControlAction.reportAccident }
        viewModel.onQuickActionClicked(report)
        assertEquals(1, viewModel.navigationEvent.value!!.machine!!.machineId)
    }
}
