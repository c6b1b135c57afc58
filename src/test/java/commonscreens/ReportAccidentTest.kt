/*
 * Runs ReportedAccidentViewModel, taken from Koin, against a FleetServer and inspects the requests
 * the server recorded. form() gives the view model machine 1 under the myCar menu item and loads
 * its data. Each test then fills the single EditTextItem found in errorEvents and calls
 * loadExpenses to submit. The first test waits for the has-vehicle event, and the second drains
 * the main looper once.
 */
package commonscreens

import standin.startLoginHost
import standin.idleUntil
import accident.report.ReportAccidentInputDataContainer
import accident.report.ReportedAccidentViewModel
import android.os.Looper
import app.api2.FileApi
import app.api2.VehicleControlApi
import app.di.AppModule
import app.di.KoinRegistry
import app.fleet2.Machine
import app.fleet2.MenuItem2
import app.fleet2.OperationalState2
import app.tableedit.EditTextItem
import app.vehicle.api.VehicleApi
import app.vehicle.api.VehicleApiImpl
import datasource.DataSource
import datasource.DataSourceImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.FleetServer
import standin.selectStandIn

/**
 * The accident report form, built by KoinRegistry, sends the machine, the description and the
 * operational state to VehicleControl.asmx/ReportAccident once the (here empty) photo upload is done;
 * a blank description sends nothing.
 */
@RunWith(RobolectricTestRunner::class)
class ReportAccidentTest {
    private lateinit var server: FleetServer

    @Before
    fun start() {
        server = startLoginHost()
        selectStandIn(server, "UC-1001")
    }

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    private fun form(): ReportedAccidentViewModel {
        val viewModel: ReportedAccidentViewModel = GlobalContext.get().get()
        // Machine 1 is the machineId that the sent request is checked for.
        viewModel.setInputData(ReportAccidentInputDataContainer(Machine().apply { machineId = 1 }, MenuItem2.myCar))
        viewModel.loadInitialData()
        return viewModel
    }

    private fun until(done: () -> Boolean) {
        idleUntil { done().takeIf { it } }
    }

    @Test
    fun theReportGoesOutWithTheMachineDescriptionAndStateAndTheCarTabIsTold() {
        val viewModel = form()
        var reportedForCar: Boolean? = null
        viewModel.getHasVehicleEvent().observeForever { reportedForCar = it }
        // The description row is the only EditTextItem in the list; its outer spaces are trimmed,
        // as the sent "Dent in the rear door" shows.
        viewModel.errorEvents.value!!.filterIsInstance<EditTextItem>().single().text = "  Dent in the rear door "
        // selectDamage sets the operational state whose value is checked in the request.
        viewModel.selectDamage()

        viewModel.loadExpenses()
        // The has-vehicle event marks the end of the report round trip, so the test waits for it
        // instead of a fixed time.
        until { reportedForCar != null }

        assertEquals(true, reportedForCar)
        val sent = server.requests().single { it.contains("VehicleControl.asmx/ReportAccident") }
        assertTrue(sent, sent.contains("\"machineId\":1") && sent.contains("\"description\":\"Dent in the rear door\""))
        assertTrue(sent, sent.contains("\"vehicleOperationalState\":${OperationalState2.damage.value}"))
    }

    @Test
    fun aBlankDescriptionIsRefusedAndNothingIsSent() {
        val viewModel = form()
        // A description of spaces only counts as blank.
        viewModel.errorEvents.value!!.filterIsInstance<EditTextItem>().single().text = "   "
        var missing = 0
        viewModel.getDescriptionMissingEvent().observeForever { missing++ }

        viewModel.loadExpenses()
        // One drain of the main looper lets the refusal through; missing must then be exactly 1,
        // and no ReportAccident request may have been recorded.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, missing)
        assertTrue(server.requests().none { it.contains("ReportAccident") })
    }
}
