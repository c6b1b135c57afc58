package myfleet

import android.app.Application
import standin.startStandIn
import app.api2.RefuelingApi
import app.session.Session
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import refueling.RefuelingViewModel
import refueling.data.RefuelingRepository
import refueling.data.RefuelingRepositoryImpl
import standin.standInService
import standin.standInSession
import stubs.server.FleetServer
import ui.details.DetailsItem

/** F8: the refuelling of an "incorrect refuelling" to-do is read from the server; "got it" ends the review. */
@RunWith(RobolectricTestRunner::class)
class IncorrectRefuelingTest {
    private lateinit var server: FleetServer

    @Before
    fun start() {
        server = startStandIn()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication() as Application)
            modules(module {
                single<Session> { standInSession(get(), server, "UC-1001") }
                single<RefuelingApi> { standInService(get(), server, RefuelingApi::class.java) }
                factory<RefuelingRepository> { RefuelingRepositoryImpl(get()) }
            })
        }
    }

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    @Test
    fun theRefuelingIsShownAndGotItFinishes() {
        val viewModel = RefuelingViewModel()
        viewModel.setSelectedIndex(7001)
        viewModel.start()
        val rows = FleetStandIn.waitFor { viewModel.errorEvents.value }!!.filterIsInstance<DetailsItem>()

        assertTrue(server.requests().any { it.contains("Refueling.asmx/GetRefueling ") && it.contains("\"refuelingId\":7001") })
        assertEquals(listOf("Truck 1, ABC123", "60", "01/01/2025, 11:00", "80", "Dana Driver"), rows.map { it.value })
        assertEquals("Incorrect refuelling", viewModel.optionChecked.value)

        var finished = 0
        viewModel.finishedEvent.observeForever { finished++ }
        viewModel.loadExpenses()
        assertEquals(1, finished)
    }
}
