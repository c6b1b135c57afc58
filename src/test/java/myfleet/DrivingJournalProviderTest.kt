package myfleet

import app.fleet2.Machine
import app.json.GsonFactory
import app.tablecheck.CheckAdapter
import app.vallevel.ValleVelViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import stubs.server.FleetServer

/** F7: the providers are listed from the server (one default name is never offered); the chosen one is saved for the machine. */
@RunWith(RobolectricTestRunner::class)
class DrivingJournalProviderTest {
    private val server: FleetServer = FleetStandIn.start()

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    @Test
    fun providersAreListedAndTheChosenOneIsSaved() {
        val viewModel = ValleVelViewModel()
        viewModel.setJournalSettings(GsonFactory().create().fromJson("{\"MachineId\":1}", Machine::class.java))
        viewModel.start()
        val items = FleetStandIn.waitFor { viewModel.errorEvents.value }!!
        val names = items.filterIsInstance<CheckAdapter>()
        assertEquals(listOf("Trip Logger", "Drive Book", "Own journal"), names.map { it.title })

        names[1].checked = true
        viewModel.loadExpenses()
        FleetStandIn.waitFor { server.requests().firstOrNull { it.contains("SetValleVelProvider") } }
        assertTrue(server.requests().any { it.contains("SetValleVelProvider") && it.contains("\"name\":\"Drive Book\"") && it.contains("\"machineId\":1") })
    }
}
