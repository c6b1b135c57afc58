/*
 * Drives the machine screens under Robolectric against a FleetServer that is started from a JSON
 * data file before each test and stopped after it. Each test selects a user code on the server,
 * builds a screen, and idles the main looper so loaded results reach the views. It then checks the
 * views, the requests the server recorded and the Intents the screen started. Started activities
 * are not launched by themselves, so a test builds the next screen from the recorded Intent.
 * AsyncTask work runs inline for the whole test, and tearDown undoes that and puts back the
 * uncaught-exception handler saved when the test instance was made.
 */
package legacyscreens

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.model2.MachineInfo
import com.google.android.gms.internal.maps.zzk
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.tortevio.unified.activities.MachineStatusActivity
import com.tortevio.unified.activities.machine.MachineMapActivity
import android.widget.ExpandableListView
import android.widget.ListView
import com.tortevio.unified.AppState
import com.tortevio.unified.activities.machine.MachineDetailActivity
import com.tortevio.unified.activities.machine.MachineListActivity
import com.tortevio.unified.activities.workorder.wodetail.WODetailCompletedActivityNew
import com.tortevio.unified.activities.workorder.wodetail.WODetailInProgressActivityNew
import com.tortevio.unified.activities.workorder.wodetail.WODetailNewActivityNew
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import standin.inert
import standin.selectStandIn
import standin.startStandIn
import stubs.server.FleetServer
import java.nio.file.Paths

/** Machine status: the machine list, a machine's status screen with its work orders and documents, and the work order screens it opens. */
@RunWith(RobolectricTestRunner::class)
class MachineStatusTest {

    /**
     * Set anew in setUp for each test, so every test reads requests from its own server only.
     */
    private lateinit var server: FleetServer
    /**
     * Captured at construction so tearDown can restore it if anything in a test replaces the
     * process-wide handler.
     */
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun setUp() {
        server = startStandIn(Paths.get("src/test/resources/legacy/machine-status.json"))
        // Runs each AsyncTask's background work synchronously on the calling thread, so idling the
        // main looper is enough to deliver the results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
    }

    @After
    fun tearDown() {
        // Undoes the executor override so later test classes get the normal paused AsyncTask
        // behaviour.
        ShadowPausedAsyncTask.reset()
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        server.stop()
    }

    @Test
    fun listOpensTheMachineWhoseStatusShowsItsWorkOrdersAndOpensEachInItsScreen() {
        // UC-1001 is the user whose machines, Excavator 7 and Truck 8, the assertions below
        // expect.
        selectStandIn(server, "UC-1001")
        val list = Robolectric.buildActivity(MachineListActivity::class.java).setup().get()
        // setup() only runs the lifecycle; the list is filled by work posted to the main looper,
        // which this idle delivers.
        shadowOf(Looper.getMainLooper()).idle()
        val machines = list.findViewById<ListView>(R.id.vehicleListView)
        // The adapter's items are MachineInfo objects, so the check reads their names in adapter
        // order rather than the row views.
        assertEquals(listOf("Excavator 7", "Truck 8"), (0 until machines.adapter.count).map { (machines.adapter.getItem(it) as MachineInfo).name })

        // The click goes through the list's item-click path with a real row view, as a tap on the
        // first row would.
        machines.performItemClick(machines.adapter.getView(0, null, machines), 0, machines.adapter.getItemId(0))
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(MachineDetailActivity::class.java.name, opened.component!!.className)
        // Built from the captured Intent so the detail screen gets the same extras the list put on
        // it.
        val detail = Robolectric.buildActivity(MachineDetailActivity::class.java, opened).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The request body carries the machine id as a JSON string, so the check matches "7" with
        // its quotes.
        assertTrue(server.requests().any { it.contains("/Machine.asmx/GetMachineInfo") && it.contains("\"machineId\":\"7\"") })
        val groups = detail.findViewById<ExpandableListView>(R.id.workOrderExpandableListView)
        val adapter = groups.expandableListAdapter
        // Builds each child row of a group and reads its text, so the checks work whether or not
        // the group is expanded.
        fun texts(group: Int) = (0 until adapter.getChildrenCount(group)).map {
            (adapter.getChildView(group, it, false, null, groups) as TextView).text.toString() }
        // Group 0 holds the machine's own rows, and its first row is the machine name.
        assertEquals("Excavator 7", texts(0)[0])
        assertEquals(listOf("WO-7101 Bucket teeth", "WO-7102 Hydraulic hose"), texts(1))
        assertEquals(listOf("WO-7103 Service"), texts(2))
        // Group 3 lists the machine's documents by file name.
        assertEquals(listOf("excavator-manual.pdf"), texts(3))

        // getFlatListPosition only finds children of expanded groups, so both work-order groups
        // are opened before tapping.
        groups.expandGroup(1)
        groups.expandGroup(2)
        fun tap(group: Int, child: Int): Intent {
            // Turns (group, child) into the packed position and then into the flat list position
            // that performItemClick expects.
            val flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child))
            groups.performItemClick(null, flat, 0)
            return shadowOf(detail).nextStartedActivity
        }
        assertEquals(WODetailNewActivityNew::class.java.name, tap(1, 0).component!!.className)
        // The tap stores the work order's number as the session's ticketId before the screen
        // starts, for example WO-7101 gives 7101.
        assertEquals(7101L, AppState.getUserSession().ticketId)
        assertEquals(WODetailInProgressActivityNew::class.java.name, tap(1, 1).component!!.className)
        assertEquals(7102L, AppState.getUserSession().ticketId)
        assertEquals(WODetailCompletedActivityNew::class.java.name, tap(2, 0).component!!.className)
        assertEquals(7103L, AppState.getUserSession().ticketId)
    }

    @Test
    fun statusTabsShowTheMachinesOnTheMapAndInTheListAndTheMapsBalloonOpensTheMachine() {
        selectStandIn(server, "UC-1001")
        val tabs = Robolectric.buildActivity(MachineStatusActivity::class.java).setup().get()
        // The tab's activity comes from the LocalActivityManager shadow, which keeps every tab
        // activity it started under its tab id.
        val map = tabs.localActivityManager.getActivity("Tab_Map") as MachineMapActivity
        // Google Maps can't run here: the ready map is handed in as the map fragment hands it, over a do-nothing delegate.
        BitmapDescriptorFactory.zza(inert(zzk::class.java))
        map.onMapReady(GoogleMap(inert(IGoogleMapDelegate::class.java)))
        // Lets the map tab handle the machines and markers it loads once the map is ready.
        shadowOf(Looper.getMainLooper()).idle()

        // 7 is Excavator 7's machine id, the same id the balloon's Intent carries at the end.
        map.onItemClicked(7) // as a tap on the machine's marker
        assertEquals("Excavator 7", map.findViewById<TextView>(R.id.baloonVehicleNameTextView).text.toString())
        // The speed line is the localized label followed by the value and unit, here 12 km/h.
        assertEquals(map.getString(R.string.speed) + ": 12 km/h", map.findViewById<TextView>(R.id.baloonSpeedTextView).text.toString())
        map.findViewById<View>(R.id.baloon_clickable_layout).performClick()
        val opened = shadowOf(map).nextStartedActivity
        assertEquals(MachineDetailActivity::class.java.name, opened.component!!.className)
        // The map hands the whole MachineInfo on as the "Machine" parcelable extra, not only its
        // id.
        assertEquals(7L, opened.getParcelableExtra<MachineInfo>("Machine")!!.id)

        // Switching to tab 1 starts the list tab's activity, and the idle lets its machines load.
        tabs.tabHost.currentTab = 1
        shadowOf(Looper.getMainLooper()).idle()
        val machines = (tabs.localActivityManager.getActivity("Tab_List") as MachineListActivity).findViewById<ListView>(R.id.vehicleListView)
        assertEquals(2, machines.adapter.count)
    }

    @Test
    fun listTellsTheServerIsUnavailableWhenItRefusesTheUser() {
        // UC-0000 is the user the server refuses, so no machine list comes back.
        selectStandIn(server, "UC-0000")
        val list = Robolectric.buildActivity(MachineListActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(list.getString(R.string.isServerUnavailable), ShadowToast.getTextOfLatestToast())
        // A refused load leaves the ListView with no adapter at all, not an empty one.
        assertEquals(null, list.findViewById<ListView>(R.id.vehicleListView).adapter)
    }
}
