package legacyscreens

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.TextView
import app.fleet2.MenuItem2
import com.tortevio.unified.activities.TimeFilingActivity
import com.tortevio.unified.activities.ValleVelActivity
import com.tortevio.unified.activities.WorkOrderActivity
import com.tortevio.unified.activities.timefiling.TimeFilingDataActivity
import com.tortevio.unified.activities.vallevel.VehicleTripListActivity
import app.companies.SelectProjectNavigator
import app.ticket.ProjectSummary
import com.tortevio.unified.activities.workorder.wodetail.WODetailCreateActivityNew
import com.tortevio.unified.activities.workorder.wodetail.WODetailInProgressActivityNew
import com.tortevio.unified.activities.workorder.wotemplate.WOTemplateListActivity
import com.tortevio.unified.activities.workorder.wolist.WOListCompletedActivity
import com.tortevio.unified.activities.workorder.wolist.WOListNewActivity
import com.tortevio.unified.mvvm.splash.SplashActivity
import com.tortevio.vallevel.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import standin.follow
import standin.idleUntil
import standin.logIn
import standin.selectStandIn
import standin.startLoginHost
import standin.startStandIn
import stubs.server.FleetServer
import java.io.File
import standin.mainMenu
import standin.tapTile

/** F10 and F9: the old journal's and the time-filing tabs from the main menu's tiles, the latter with the in-progress work order (F4) and the templates, a ticket made from one (F7) and its fields (F5) they open, and the work-order tabs' inbox (F2, its accept F3) and completed orders (F6), each against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTabHost::class, RealTabSpec::class, RealTabActivity::class, TabContentActivities::class])
class LegacyTabsTest {

    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    @Test
    fun oldJournalTileShowsTheUsersTripsByDay() {
        // The stand-in's driver, whose subscription has neither MyCar nor Operation, so that the menu shows the old journal.
        server = startLoginHost(legacyData { it.getJSONArray("users").getJSONObject(0).getJSONObject("userInfo").put("Modules", JSONArray().put("MyTrips")) }, null)
        val menu = mainMenu()

        tapTile(menu, MenuItem2.oldValleVel)
        val journal = idleUntil { shadowOf(menu).nextStartedActivity }
        assertEquals(ValleVelActivity::class.java.name, journal.component!!.className)
        val tabs = Robolectric.buildActivity(ValleVelActivity::class.java, journal).setup().get()

        assertTrue(tabs.localActivityManager.getActivity("Tab_List") is VehicleTripListActivity)
        val list = tabs.tabHost.currentView.findViewById<ListView>(R.id.tripListView)
        idleUntil { list.adapter?.takeIf { it.count == 5 } } // 1 Jan (two trips) and 3 Jan (one), each under its day's header
        assertTrue(server!!.requests().any { it.contains("/ExternalServices/Trips.asmx/GetTripsForUser") && it.contains("UC-1001") })
    }

    @Test
    fun timeFilingListsTodaysTicketsWithTheirWorkedTime() {
        val list = openTimeFiling().findViewById<ListView>(R.id.list_view_customers)
        assertTrue(server!!.requests().any { it.contains("/ExternalServices/Tickets.asmx/GetTicketsWorkedWithDuringPeriod") })
        val row = list.adapter.getView(0, null, list)
        assertEquals("Harbour Ltd - Crane repair", row.findViewById<TextView>(R.id.text_view_customer).text.toString())
        assertEquals("1:30", row.findViewById<TextView>(R.id.text_view_time_spent).text.toString())
    }

    @Test
    fun timeFilingTicketOpensTheWorkOrderInProgressWithItsTimeRegistration() {
        val list = openTimeFiling().findViewById<ListView>(R.id.list_view_customers)
        list.adapter.getView(0, null, list).findViewById<View>(R.id.image_view_show_tickets).performClick()
        val detail = idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(WODetailInProgressActivityNew::class.java.name, detail.component!!.className) // status 50

        val activity = Robolectric.buildActivity(WODetailInProgressActivityNew::class.java, detail).setup().get()
        val details = activity.findViewById<ExpandableListView>(R.id.exp_list_view_wo_ongoing_details)
        val registration = details.expandableListAdapter.getChildView(0, 1, false, null, details)
        assertEquals("1:30", registration.findViewById<TextView>(R.id.text_view_working_time_value).text.toString())
        assertEquals("0:10", registration.findViewById<TextView>(R.id.text_view_traveling_time_value).text.toString())
        assertEquals("Repair", registration.findViewById<TextView>(R.id.text_view_note).text.toString())
    }

    @Test
    fun timeFilingAddListsTheUsersTemplates() {
        openTimeFiling().findViewById<View>(R.id.add_button).performClick()
        val templates = idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(WOTemplateListActivity::class.java.name, templates.component!!.className)

        val activity = Robolectric.buildActivity(WOTemplateListActivity::class.java, templates).setup().get()
        val rows = activity.findViewById<ListView>(R.id.template_list_view)
        idleUntil { rows.adapter?.takeIf { it.count == 2 } } // "no template" and the user's one
        assertTrue(server!!.requests().any { it.contains("/ExternalServices/Tickets.asmx/GetUserTemplates") })
        assertEquals("Crane inspection", rows.adapter.getView(1, null, rows).findViewById<TextView>(R.id.template_name_label).text.toString())
    }

    @Test
    fun templateCustomerSummaryAndRequiredFieldCreateTheTicket() {
        openTimeFiling().findViewById<View>(R.id.add_button).performClick()
        val templates = Robolectric.buildActivity(WOTemplateListActivity::class.java,
            idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }).setup().get()
        val rows = templates.findViewById<ListView>(R.id.template_list_view)
        idleUntil { rows.adapter?.takeIf { it.count == 2 } }
        rows.performItemClick(rows.adapter.getView(1, null, rows), 1, rows.adapter.getItemId(1))
        val picker = shadowOf(templates).nextStartedActivityForResult
        assertEquals(8001, picker.requestCode)
        // The customer picker's answer, as its screen (SelectProjectFragment) returns it.
        val answer = Intent().also { SelectProjectNavigator.putTicketProject(it, ProjectSummary().apply { projectId = 31; projectName = "Harbour works"; machineId = 1 }) }
        shadowOf(templates).receiveResult(picker.intent, 8002, answer)
        val create = Robolectric.buildActivity(WODetailCreateActivityNew::class.java, shadowOf(templates).nextStartedActivity).setup().get()

        // F5: the summary and the template's required field, each through its text dialog; then create.
        val details = create.findViewById<ExpandableListView>(R.id.exp_list_view_wo_ongoing_details)
        details.expandableListAdapter.getChildView(1, 0, false, null, details).findViewById<View>(R.id.summary_clickable_layout).performClick()
        enterInDialog("Inspection")
        val fields = details.expandableListAdapter.getChildView(3, 0, false, null, details).findViewById<ViewGroup>(R.id.dynamic_fields_layout)
        (fields.getChildAt(1) as ViewGroup).getChildAt(0).performClick()
        enterInDialog("SN-42")
        details.expandableListAdapter.getChildView(3, 0, false, null, details).findViewById<View>(R.id.wo_details_btn_middle).performClick()

        val created = idleUntil { server!!.requests().firstOrNull { it.contains("/ExternalServices/Tickets.asmx/CreateTicketFromTemplate") } }
        assertTrue(created, created.contains("Inspection") && created.contains("\"projectId\":\"31\"") && created.contains("SerialNumber") && created.contains("SN-42"))
    }

    /** Types [text] into the open dialog's field and saves it. */
    private fun enterInDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        fun edits(view: View): List<EditText> = if (view is EditText) listOf(view)
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { edits(group.getChildAt(it)) } } ?: emptyList()
        edits(dialog.window!!.decorView).first().setText(text)
        dialog.findViewById<View>(android.R.id.button1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun workOrderInboxListsTheOrdersAndAcceptsOne() {
        server = startStandIn(File(legacyData()).toPath())
        selectStandIn(server!!, "UC-1001")

        // Nothing in the program opens WorkOrderActivity (TimeFilingDataActivity starts it on a result that nothing asks for).
        val tabs = Robolectric.buildActivity(WorkOrderActivity::class.java).setup().get()
        assertTrue(tabs.localActivityManager.getActivity("Tab_Inbox") is WOListNewActivity)
        val list = tabs.tabHost.currentView.findViewById<ExpandableListView>(R.id.work_order_list_view)
        val brakeCheck = orderCell(list, "Brake check")
        assertEquals("Depot", brakeCheck.findViewById<TextView>(R.id.project_name_text_view).text.toString())

        brakeCheck.findViewById<View>(R.id.accept_button).performClick()
        val accepted = idleUntil { server!!.requests().firstOrNull { it.contains("/ExternalServices/Tickets.asmx/UpdateTicketsStatus") } }
        assertTrue(accepted, accepted.contains("7002") && accepted.contains("50"))
    }

    @Test
    fun workOrderCompletedTabAttestsTheConfirmedOrder() {
        server = startStandIn(File(legacyData()).toPath())
        selectStandIn(server!!, "UC-1001")
        val tabs = Robolectric.buildActivity(WorkOrderActivity::class.java).setup().get()

        tabs.tabHost.setCurrentTabByTag("Tab_Completed")
        assertTrue(tabs.localActivityManager.getActivity("Tab_Completed") is WOListCompletedActivity)
        val list = tabs.tabHost.currentView.findViewById<ExpandableListView>(R.id.work_order_list_view)
        orderCell(list, "Wash").findViewById<View>(R.id.attest_button).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val attested = idleUntil { server!!.requests().firstOrNull { it.contains("/ExternalServices/Tickets.asmx/AttestTickets") } }
        assertTrue(attested, attested.contains("7003"))
    }

    /** The work-order list's cell whose summary is [summary], once the list has loaded. */
    private fun orderCell(list: ExpandableListView, summary: String): View {
        val orders = idleUntil { list.expandableListAdapter.takeIf { it.groupCount > 0 } }
        return (0 until orders.groupCount).flatMap { group ->
            (0 until orders.getChildrenCount(group)).map { orders.getChildView(group, it, false, null, list) }
        }.first { it.findViewById<TextView>(R.id.summary_text_view).text.toString() == summary }
    }

    /** TimeFilingActivity from the main menu's time-filing tile, on a stand-in with today's work on one ticket; its tab's activity once the customer list has loaded. */
    private fun openTimeFiling(): TimeFilingDataActivity {
        // Today's ticket work, so that it falls in the week the screen opens on.
        val now = System.currentTimeMillis()
        server = startLoginHost(legacyData { data ->
            data.getJSONObject("calls").put("Tickets.asmx/GetTicketsWorkedWithDuringPeriod", "@WorkedTicket")
            data.getJSONObject("records").put("WorkedTicket", JSONArray().put(JSONObject()
                .put("TicketId", 801).put("Name", "Harbour Ltd").put("Summary", "Crane repair").put("Status", 50)
                .put("TicketWorks", JSONArray().put(JSONObject().put("TicketWorkId", 1).put("Note", "Repair")
                    .put("WorkSec", 5400).put("TripSec", 600).put("PerformedDate", "/Date($now)/")))))
        }, null)
        val menu = mainMenu()
        tapTile(menu, MenuItem2.timeFilling)
        val start = idleUntil { shadowOf(menu).nextStartedActivity }
        assertEquals(TimeFilingActivity::class.java.name, start.component!!.className)
        val tabs = Robolectric.buildActivity(TimeFilingActivity::class.java, start).setup().get()
        val list = tabs.tabHost.currentView.findViewById<ListView>(R.id.list_view_customers)
        idleUntil { list.adapter?.takeIf { it.count == 1 } }
        return tabs.localActivityManager.getActivity("Tab_Data") as TimeFilingDataActivity
    }
}

/** The stand-in's data file with the legacy screens' calls and records added, as [edit] changes it; the path of a temporary copy. */
internal fun legacyData(edit: (JSONObject) -> Unit = {}): String {
    val data = JSONObject(File("stubs/server/fleet-data.json").readText())
    val legacy = JSONObject(File("src/test/resources/legacy/fleet-legacy.json").readText())
    for (part in listOf("calls", "records")) {
        val added = legacy.getJSONObject(part)
        added.keys().forEach { data.getJSONObject(part).put(it, added.get(it)) }
    }
    edit(data)
    return File.createTempFile("fleet-legacy", ".json").apply { writeText(data.toString()); deleteOnExit() }.path
}
