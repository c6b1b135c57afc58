package mycar

import standin.idleUntil
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.drivercarinfo.DriverCarInfoFragment
import app.access.UserAccess
import app.access.UserAccessImpl
import alnotec.PartnerApi
import app.api2.BraroVelService
import app.api2.PrileViaService
import app.api2.TripsService
import app.data.DataRepository
import app.data.PartnerRepository
import app.dialog.AlertDialogs
import app.dialog.MessageManager
import dialogs2.GarmeTiaDialogs
import dialogs2.GarmeTiaDialogsImpl
import app.di.AppModule
import app.di.DriverTripFilter
import app.di.KoinRegistry
import app.di.TripOwner
import app.driver.trips.DriverTripsListInputDataContainer
import app.driver.trips.TripsViewModel
import app.fleet2.ApprovalPermissions
import app.fleet2.ApprovalState2
import app.fleet2.Machine
import app.fleet2.UsageType
import app.json.GsonFactory
import app.prilevia.PrileViaApi
import app.prilevia.PrileViaClient
import app.quatevel.PeriodAction
import app.session.Session
import app.trips.ReportApi
import app.trips.TripsApiGateway
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.standInService
import standin.standInSession
import standin.startStandIn
import stubs.server.FleetServer
import java.util.Date
import lanvolor.TripsApprovalViewModel
import lanvolor.TripsReportInputDataContainer

/**
 * C1: the car tab's overview of the car; C2 / MT1: the driver's trips of a month through the program's TripsViewModel, built by
 * TripsViewModelFactory (KoinRegistry) with AppModule's fetcher for the list, against the stand-in; C6: the trips report's month
 * through TripsApprovalViewModel (KoinRegistry's ViewModelFactory143, on AppModule's report loader and controller; its screen
 * TripsReportFragment waits on the odometer calibration and partner login screens it opens).
 */
@RunWith(RobolectricTestRunner::class)
class DriverTripsTest {
    private lateinit var server: FleetServer
    private val january = Date(1735689600000) // 2025-01-01 00:00 UTC

    @Before
    fun start() {
        server = startStandIn()
        loadKoinModules(listOf(AppModule.getModule(), KoinRegistry.locator.getViewModelModule(), module {
                single<Session> { standInSession(get(), server, "UC-1001") }
                single { standInService(get(), server, TripsService::class.java) }
                factory<ReportApi> { TripsApiGateway(get()) }
                factory<PrileViaApi> { PrileViaClient(standInService(get(), server, PrileViaService::class.java)) }
                factory<UserAccess> { UserAccessImpl(get()) }
                single<MessageManager> { AlertDialogs(get()) }
                factory<GarmeTiaDialogs> { GarmeTiaDialogsImpl(get()) }
                factory<DataRepository> {
                    PartnerRepository(standInService(get(), server, BraroVelService::class.java), get(), standInService(get(), server, PartnerApi::class.java))
                }
            }))
    }

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    private fun myTrips(): TripsViewModel =
        GlobalContext.get().get { parametersOf(DriverTripFilter.myTrips, TripOwner.telbeNo) }

    private fun until(done: () -> Boolean) {
        idleUntil { done().takeIf { it } }
    }

    @Test
    fun theMonthsTripsComeGroupedWithTheWorkAndPrivateTotals() {
        val viewModel = myTrips()
        viewModel.selectMonthReport(DriverTripsListInputDataContainer(null, january))
        viewModel.onResume()
        until { viewModel.tripsGroups.value?.isNotEmpty() == true }

        val month = viewModel.tripsGroups.value!!.single()
        assertEquals(listOf(9001), month.groups.flatMap { it.subItems }.map { it.tripId })
        assertEquals("Work (1)", viewModel.summaryInfo.value!!.workTripsCountRepresentation)
        assertEquals("Private (0)", viewModel.summaryInfo.value!!.privateTripsCountRepresentation)
        assertTrue(server.requests().any { it.contains("GetTripsForUser") && it.contains("2025-01-01") })
    }

    @Test
    fun aTripSetToPrivateAndApprovedIsSentAndChangedOnSuccess() {
        val viewModel = myTrips()
        viewModel.selectMonthReport(DriverTripsListInputDataContainer(null, january))
        viewModel.onResume()
        until { viewModel.tripsGroups.value?.isNotEmpty() == true }
        val trip = viewModel.tripsGroups.value!!.single().groups.single().subItems.single()

        viewModel.editTripAction(trip, UsageType.privateType)
        until { trip.approvedState == ApprovalState2.approved }
        assertEquals(UsageType.privateType, trip.tripType)
        val update = server.requests().single { it.contains("UpdateTrips") }
        assertTrue(update, update.contains("\"tripType\":${UsageType.privateType.value}") && update.contains("\"approvedState\":true"))
    }

    @Test
    fun theCarTabShowsTheCarsDistanceOdometerAndLastTrip() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val carInfo = DriverCarInfoFragment.newInstance("My car", 1, false, true, true, true, true)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, carInfo).commitNow()
        val lastTrip = carInfo.requireView().findViewById<TextView>(ViewIds.lastTripText)
        until { lastTrip.text.isNotEmpty() }

        assertEquals("My car", carInfo.requireView().findViewById<TextView>(ViewIds.titleText).text.toString())
        assertEquals("Truck 1", carInfo.requireView().findViewById<TextView>(ViewIds.machineNameText).text.toString())
        assertEquals("Last trip: Depot – Harbour", lastTrip.text.toString())
        assertTrue(carInfo.requireView().findViewById<TextView>(ViewIds.odometerText).text.startsWith("Odometer: 120"))
        assertTrue(server.requests().any { it.contains("GetLastTripsOverview") && it.contains("\"machineId\":1") })
    }

    @Test
    fun theTripsReportLoadsTheMonthAndApprovesIt() {
        val car = GsonFactory().create().fromJson("""{"MachineId":1,"MachineDescription":"Truck 1"}""", Machine::class.java)
        val viewModel: TripsApprovalViewModel = GlobalContext.get().get()
        viewModel.setPeriodInput(TripsReportInputDataContainer(car, january, ApprovalPermissions(), false, false, false))
        viewModel.updateTitle()
        viewModel.onResume()
        until { viewModel.onStart.value == false }
        assertEquals("Approving for January 2025", viewModel.footerVisible.value)
        assertTrue(viewModel.errorEvents.value!!.size > 3)
        assertTrue(server.requests().any { it.contains("GetApproveMonthPeriodOverview") && it.contains("\"machineId\":1,\"year\":2025,\"month\":1") })

        // Approving the month: the server approves it, and the screen moves on to that month.
        viewModel.setTripsActionState(PeriodAction.approvePeriod)
        viewModel.loadExpenses()
        until { viewModel.lastDateEvent.value != null }
        assertEquals(january, viewModel.lastDateEvent.value)
        assertTrue(server.requests().any { it.contains("/ApproveMonthPeriod") && it.contains("\"machineId\":1,\"selectedYear\":2025,\"selectedMonth\":1") })
    }
}
