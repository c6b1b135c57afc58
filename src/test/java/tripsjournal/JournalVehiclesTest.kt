package tripsjournal

import app.di.OperationType
import app.fleet.machine.FleetManagerViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner

/**
 * The journal's vehicles for the month come from the server's vehicle overview, sorted and
 * searchable; the month bar shows, and a tap asks to open that vehicle's trips for the month.
 */
@RunWith(RobolectricTestRunner::class)
class JournalVehiclesTest {
    private val server = JournalBackend.start()

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    @Test
    fun vehiclesAreListedSearchedAndOpened() {
        val viewModel = GlobalContext.get().get<FleetManagerViewModel> { parametersOf(OperationType.manageJournal) }
        viewModel.resetAndReload()
        JournalBackend.await { viewModel.getMachinesLive().value != null }
        assertEquals(listOf("Truck 1", "Van 2"), viewModel.getMachinesLive().value!!.map { it.description })
        assertEquals(true, viewModel.getExpandedLive().value)
        assertTrue(server.requests().any { it.contains("Trips.asmx/GetVehicleOverview") && it.contains("\"module\":") })

        viewModel.setSearchKeyword("xyz")
        val van = viewModel.getMachinesLive().value!!.single()
        assertEquals("Van 2", van.description)

        viewModel.onMachineClicked(van)
        assertEquals(2, viewModel.getDetailNavigationEvent().value!!.machine!!.machineId)
    }
}
