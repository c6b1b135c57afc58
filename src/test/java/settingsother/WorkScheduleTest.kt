/*
 * Loads a vehicle's work schedule into its screen and saves it back with Apply. The test writes
 * its own data file: user UC-7 with machine 7 and canned replies for the default trip type, the
 * schedule and the save. That file is served on the app's login host and selected on the program's
 * session. The schedule has Monday active and the other six days inactive. After the list shows
 * its 14 rows, a GetDefaultTripType request must mention 7. Apply then sends a schedule with
 * exactly one active and six inactive days.
 */
package settingsother

import standin.startLoginHost
import android.app.Application
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.access.UserAccess
import app.access.UserAccessImpl
import app.api2.TripsService
import app.api2.UserApi
import app.api2.VehicleApi
import app.api3.ApiClientFactory
import app.di.KoinRegistry
import app.errorhandling.ErrorHandler
import app.errorreport.ApiExceptionFormatter
import app.errorreport.ApiExceptionFormatterImpl
import app.errorreporting.CrashReporter
import app.errorreporting.CrashlyticsReporter
import app.errorreporting.ReportBuilder
import app.errorreporting.ReportBuilderImpl
import app.modules2.ServiceEndpoints
import app.network.MockResponseInterceptor
import app.network.NonJsonResponseInterceptor
import app.network.UserCodeInterceptor
import app.trips.ReportApi
import app.trips.TripsApiGateway
import app.workschedule.WorkScheduleMessages
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.other.workschedule.WorkScheduleActivity
import device.info.DeviceInfo
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.idleUntil
import standin.standInService
import standin.standInSession
import standin.startStandIn
import stubs.server.FleetServer
import workschedule.WorkScheduleApi
import workschedule.WorkScheduleApiImpl
import java.nio.file.Files
import standin.selectStandIn

/**
 * The work schedule of the user's vehicle (7) on its screen: a work-type vehicle loads its schedule (Monday
 * active, so Monday's hours show), and Apply saves the days back.
 */
@RunWith(RobolectricTestRunner::class)
class WorkScheduleTest {
    /**
     * Set in the test before any call to the server; tearDown uses it after stopping Koin.
     */
    private lateinit var server: FleetServer

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    @Test
    fun loadedScheduleIsShownAndApplySavesIt() {
        // Builds one WorkDays entry for day index d; every day gets the same Start and End, so
        // only the active flag differs.
        val day = { d: Int, active: Boolean ->
            """{"Day":$d,"Start":"/Date(1735718400000)/","End":"/Date(1735747200000)/","Active":$active}""" }
        val data = Files.createTempFile("work-schedule", ".json")
        // Day 0 is active and days 1 to 6 inactive: seven entries in all. The save call answers
        // true.
        Files.writeString(data, """{"server":{"url":null},"users":[{"login":"d@example.test","password":"p","userCode":"UC-7",
            "userInfo":{"UserId":7},"settings":{"Machine":{"MachineId":7,"MachineDescription":"Van 7"}}}],
            "calls":{"Trips.asmx/GetDefaultTripType":0,"Vehicle.asmx/SetVehicleWorkSchedule":true,
            "Vehicle.asmx/GetVehicleWorkSchedule":{"IsValid":true,"IsDraft":false,"WorkDays":[${day(0, true)},
            ${(1..6).joinToString(",") { day(it, false) }}]}},"records":{}}""")
        // Serves the file on the app's own login host; selectStandIn then points the program's
        // session at it under UC-7, so the screen's own services call it.
        server = startLoginHost(data.toString())
        selectStandIn(server, "UC-7")
        // The activity's setup starts the schedule load, which answers on io threads.
        val activity = Robolectric.buildActivity(WorkScheduleActivity::class.java).setup().get()
        // The 14 awaited below is 3 rows for Monday, 2 each for the five middle days and 1 for
        // Sunday.
        val list = activity.findViewById<RecyclerView>(ViewIds.detailsRecyclerView)
        // Monday: switch, hours, separator; Tuesday to Saturday: switch, separator; Sunday: switch.
        idleUntil(10) { list.adapter?.itemCount?.takeIf { it == 14 } }
        // A plain substring test: any request text containing both the call name and "7".
        assertTrue(server.requests().any { it.contains("GetDefaultTripType") && it.contains("7") })

        val apply = activity.findViewById<Button>(ViewIds.actionButton)
        // Checks the button's label before pressing it, so a different action button fails here.
        assertEquals("Apply", apply.text.toString())
        apply.performClick()
        // Waits up to 10 s for the save, which is sent off the main thread.
        val saved = idleUntil(10) { server.requests().firstOrNull { it.contains("SetVehicleWorkSchedule") } }
        // The regexes match the flags with no spaces, so one true and six false mean the loaded
        // days were sent back unchanged.
        assertEquals(1, Regex("\"Active\":true").findAll(saved).count())
        assertEquals(6, Regex("\"Active\":false").findAll(saved).count())
    }
}
