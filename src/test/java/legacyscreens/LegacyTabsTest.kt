package legacyscreens

import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import app.session.Session
import com.tortevio.unified.activities.timefiling.TimeFilingDataActivity
import com.tortevio.unified.activities.vallevel.VehicleTripListActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import standin.standInSession
import standin.startStandIn
import stubs.server.FleetServer
import java.io.File
import java.nio.file.Paths
import org.json.JSONArray
import org.json.JSONObject

/** F: the valle-vel tab's trip list (online) and the time-filing tab's week, each against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LegacyTabsTest {

    private lateinit var server: FleetServer
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun setUp() {
        server = startStandIn(Paths.get("src/test/resources/legacy/fleet-legacy.json"))
        val app = RuntimeEnvironment.getApplication()
        loadKoinModules(listOf(module { single<Session> { standInSession(app, server, "UC-1001") } }))
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
    }

    @After
    fun tearDown() {
        ShadowPausedAsyncTask.reset()
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        server.stop()
    }

    @Test
    fun tripListShowsTheUsersTripsByDay() {
        val activity = Robolectric.buildActivity(VehicleTripListActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(server.requests().any { it.contains("/ExternalServices/Trips.asmx/GetTripsForUser") })
        val list = activity.findViewById<ListView>(R.id.tripListView)
        assertEquals(5, list.adapter.count) // 1 Jan (two trips) and 3 Jan (one), each under its day's header
    }

    @Test
    fun timeFilingListsTodaysTicketsWithTheirWorkedTime() {
        // Today's ticket work, so that it falls in the week the screen opens on.
        val now = System.currentTimeMillis()
        val data = JSONObject(File("src/test/resources/legacy/fleet-legacy.json").readText())
        data.getJSONObject("calls").put("Tickets.asmx/GetTicketsWorkedWithDuringPeriod", "@WorkedTicket")
        data.getJSONObject("records").put("WorkedTicket", JSONArray().put(JSONObject()
            .put("TicketId", 801).put("Name", "Harbour Ltd").put("Summary", "Crane repair").put("Status", 50)
            .put("TicketWorks", JSONArray().put(JSONObject().put("TicketWorkId", 1).put("Note", "Repair")
                .put("WorkSec", 5400).put("TripSec", 600).put("PerformedDate", "/Date($now)/")))))
        val file = File.createTempFile("fleet-timefiling", ".json").apply { writeText(data.toString()); deleteOnExit() }
        server.stop()
        server = startStandIn(file.toPath())
        val app = RuntimeEnvironment.getApplication()
        loadKoinModules(listOf(module { single<Session> { standInSession(app, server, "UC-1001") } }))

        val activity = Robolectric.buildActivity(TimeFilingDataActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(server.requests().any { it.contains("/ExternalServices/Tickets.asmx/GetTicketsWorkedWithDuringPeriod") })
        val list = activity.findViewById<ListView>(R.id.list_view_customers)
        assertEquals(1, list.adapter.count)
        val row = list.adapter.getView(0, null, list)
        assertEquals("Harbour Ltd - Crane repair", row.findViewById<TextView>(R.id.text_view_customer).text.toString())
        assertEquals("1:30", row.findViewById<TextView>(R.id.text_view_time_spent).text.toString())
    }
}
