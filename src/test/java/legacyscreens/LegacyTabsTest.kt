/*
 * Exercises the legacy tab screens through the same path a user takes, asserting both on what the
 * screens show and on the requests the FleetServer recorded. Most tests start a login host on
 * fleet data merged by legacyData with the legacy calls and records, sometimes edited further.
 * They then reach the main menu, tap a tile, and build each started intent into a real activity
 * with Robolectric. Helper chains such as openTimeFiling to openTicket to openInProgressOrder, or
 * openWeek to openWeeksTicket, return the screen a test starts from. Dialogs are driven through
 * their shadows, and every asynchronous result is awaited with idleUntil. The server field always
 * holds the server from the last start, so tearDown stops that one.
 */
package legacyscreens

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import app.fleet2.MenuItem2
import app.model2.PhotoRecord
import app.model2.WorkOrder
import com.google.android.gms.internal.maps.zzk
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.kankan.wheel.widget.WheelView
import com.tortevio.unified.AppState
import com.tortevio.unified.amazonS3.S3UploaderActivity
import com.tortevio.unified.activities.TimeFilingActivity
import com.tortevio.unified.activities.ValleVelActivity
import com.tortevio.unified.activities.WorkOrderActivity
import com.tortevio.unified.activities.timefiling.TimeFilingDataActivity
import com.tortevio.unified.activities.vallevel.VehicleDetailTripActivity
import com.tortevio.unified.activities.vallevel.VehicleDetailTripActivityGroup
import com.tortevio.unified.activities.vallevel.VehicleEditTripListActivity
import com.tortevio.unified.activities.vallevel.VehicleTripListActivity
import app.companies.SelectProjectNavigator
import app.ticket.ProjectSummary
import com.tortevio.unified.activities.workorder.wodetail.WODetailCompletedActivityNew
import com.tortevio.unified.activities.workorder.wodetail.WODetailCreateActivityNew
import com.tortevio.unified.activities.workorder.wodetail.WODetailInProgressActivityNew
import com.tortevio.unified.activities.workorder.wodetail.WODetailLocationActivity
import com.tortevio.unified.activities.workorder.wodetail.WODetailNewActivityNew
import com.tortevio.unified.activities.workorder.wodetail.WOPhotoPreviewActivity
import com.tortevio.unified.activities.workorder.wotemplate.WOTemplateListActivity
import com.tortevio.unified.activities.workorder.wolist.WOListCompletedActivity
import com.tortevio.unified.activities.workorder.wolist.WOListNewActivity
import com.tortevio.unified.mvvm.splash.SplashActivity
import com.tortevio.unified.mvvm.workordermodule.selectproject.SelectProjectActivity
import com.tortevio.vallevel.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.texts
import standin.touch
import standin.inert
import standin.follow
import standin.idleUntil
import standin.logIn
import standin.selectStandIn
import standin.startLoginHost
import standin.startStandIn
import standin.tap
import standin.viewWithText
import stubs.server.FleetServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import standin.mainMenu
import standin.tapTile

/** The old journal's tabs (its trip details and edit list) and the time-filing tabs from the main menu's tiles, the latter with the new and in-progress work orders (its standstill; a photo to S3, opened from the grid and deleted) and the templates, a ticket made from one and its fields they open, and the work-order tabs' inbox (its accept) and completed orders, each against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LegacyTabsTest {

    /**
     * Set by whichever helper starts a server. A test that stops the server itself sets it to
     * null, so tearDown does not stop it twice.
     */
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    @Test
    fun oldJournalTileShowsTheUsersTripsByDay() {
        val list = openOldJournal().findViewById<ListView>(R.id.tripListView)
        assertEquals(5, list.adapter.count) // 1 Jan (two trips) and 3 Jan (one), each under its day's header
        // The trips request must name the driver's user code UC-1001.
        assertTrue(server!!.requests().any { it.contains("/ExternalServices/Trips.asmx/GetTripsForUser") && it.contains("UC-1001") })
    }

    @Test
    fun oldJournalTripDetailsSaveTypeCommentAndIntention() {
        val trips = openOldJournal()
        val list = trips.findViewById<ListView>(R.id.tripListView)
        // The row is found by its item's endTime of 9001, and the save request below must carry
        // tripId 9001 for the same trip.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? WorkOrder)?.endTime == 9001L }
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        val opened = idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(VehicleDetailTripActivityGroup::class.java.name, opened.component!!.className)
        // The started intent opens a group activity, and the detail screen runs inside it as a
        // child activity, registered under the detailTripActivity string.
        val group = Robolectric.buildActivity(VehicleDetailTripActivityGroup::class.java, opened).setup().get()
        val detail = group.localActivityManager.getActivity(group.getString(R.string.detailTripActivity)) as VehicleDetailTripActivity

        detail.findViewById<EditText>(R.id.commentEditText).setText("Client visit")
        detail.findViewById<EditText>(R.id.intentionEditText).setText("Meeting")
        detail.findViewById<ViewGroup>(R.id.segmented).getChildAt(1).performClick() // private
        detail.findViewById<View>(R.id.saveButton).performClick()

        val saved = idleUntil { server!!.requests().firstOrNull { it.contains("/Trips.asmx/SetTripJournalInformation") } }
        // The second segment, tapped above, must be sent as tripType 0, together with both typed
        // texts.
        assertTrue(saved, saved.contains("\"tripId\":\"9001\"") && saved.contains("\"tripType\":\"0\"") && saved.contains("Client visit") && saved.contains("Meeting"))
        // The detail screen finishes only after the save has gone through, and only then is the
        // filter state checked.
        idleUntil { detail.isFinishing.takeIf { it } }
        assertEquals("Client visit", AppState.getFilterState().reference) // the trip as the list shows it
    }

    @Test
    fun oldJournalEditListAttestsAndSetsTheSelectedTripsPrivate() {
        val trips = openOldJournal()
        trips.findViewById<View>(R.id.editButton).performClick()
        val opened = idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        val edit = Robolectric.buildActivity(VehicleEditTripListActivity::class.java, opened).setup().get()

        // Selecting every row puts all the listed trips into the attest request, so both 9001 and
        // 9003 must appear in it.
        edit.findViewById<View>(R.id.selectAllButton).performClick()
        edit.findViewById<View>(R.id.attestButton).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val attested = idleUntil { server!!.requests().firstOrNull { it.contains("/Trips.asmx/AttestTrips") } }
        assertTrue(attested, attested.contains("9001") && attested.contains("9003"))
        // After the server answers, the local data store must mark trip 9003 as approved.
        idleUntil { AppState.getDataStore().getTrip(9003L).approved.takeIf { it } }

        edit.findViewById<View>(R.id.privateButton).performClick()
        // The private button sends the selected trips with tripType 0, and the store must then
        // hold priority 0 for trip 9001.
        val typed = idleUntil { server!!.requests().firstOrNull { it.contains("/Trips.asmx/UpdateTripTypes") } }
        assertTrue(typed, typed.contains("\"tripType\":\"0\"") && typed.contains("9001"))
        idleUntil { AppState.getDataStore().getTrip(9001L).takeIf { it.priority == 0 } }
        assertTrue(!edit.isFinishing) // the server's count matched the trips sent
    }

    /** The old journal's trip list, from the main menu's tile, once the user's trips have loaded. */
    private fun openOldJournal(): VehicleTripListActivity {
        // The stand-in's driver, whose subscription has neither MyCar nor Operation, so that the menu shows the old journal.
        server = startLoginHost(legacyData { it.getJSONArray("users").getJSONObject(0).getJSONObject("userInfo").put("Modules", JSONArray().put("MyTrips")) }, null)
        // The menu is reached only after startLoginHost, so the login goes against this server's
        // edited data, in which MyTrips is the only module.
        val menu = mainMenu()

        // Only the old journal tile is tapped; the assertion below checks that it starts the tab
        // host ValleVelActivity.
        tapTile(menu, MenuItem2.oldValleVel)
        val journal = idleUntil { shadowOf(menu).nextStartedActivity }
        assertEquals(ValleVelActivity::class.java.name, journal.component!!.className)
        // The tab host is built from the exact intent the menu started, so any extras the tile put
        // in reach it.
        val tabs = Robolectric.buildActivity(ValleVelActivity::class.java, journal).setup().get()

        val list = tabs.tabHost.currentView.findViewById<ListView>(R.id.tripListView)
        // Five rows, the three trips under their two day headers, mean that loading has finished.
        // Every caller relies on this before reading or tapping rows.
        idleUntil { list.adapter?.takeIf { it.count == 5 } }
        // The trip list is the child activity behind the tab tagged Tab_List, and its views are
        // the ones read through the tab host above.
        return tabs.localActivityManager.getActivity("Tab_List") as VehicleTripListActivity
    }

    @Test
    fun timeFilingListsTodaysTicketsWithTheirWorkedTime() {
        val list = openTimeFiling().findViewById<ListView>(R.id.list_view_customers)
        assertTrue(server!!.requests().any { it.contains("/ExternalServices/Tickets.asmx/GetTicketsWorkedWithDuringPeriod") })
        // Row 0 is the only row, since openTimeFiling waits for a count of 1: ticket 801 added by
        // its data edit.
        val row = list.adapter.getView(0, null, list)
        // The row joins the ticket's Name and Summary with " - ".
        assertEquals("Harbour Ltd - Crane repair", row.findViewById<TextView>(R.id.text_view_customer).text.toString())
        // The ticket work's WorkSec of 5400 seconds is 90 minutes, shown as hours and minutes:
        // 1:30.
        assertEquals("1:30", row.findViewById<TextView>(R.id.text_view_time_spent).text.toString())
    }

    @Test
    fun timeFilingTicketOpensTheWorkOrderInProgressWithItsTimeRegistration() {
        val details = openInProgressOrder().findViewById<ExpandableListView>(R.id.exp_list_view_wo_ongoing_details)
        // Child 1 of group 0 is the existing time registration; saveTimeEntry below treats child 0
        // of that group as the row for logging new time.
        val registration = details.expandableListAdapter.getChildView(0, 1, false, null, details)
        assertEquals("1:30", registration.findViewById<TextView>(R.id.text_view_working_time_value).text.toString())
        // TripSec 600 is ten minutes, shown as 0:10. The note comes from the work's Note field.
        assertEquals("0:10", registration.findViewById<TextView>(R.id.text_view_traveling_time_value).text.toString())
        assertEquals("Repair", registration.findViewById<TextView>(R.id.text_view_note).text.toString())
    }

    @Test
    fun inProgressOrderReportsAStandstill() {
        val details = openInProgressOrder()
        // Nothing in the tree starts the standstill chain (its entry isn't in the first commit): its start, as the screen has it.
        details.fetchFaultCodes()
        pickInSpinner(R.id.standstill_fault_code, 1) // Engine failure
        pickInSpinner(R.id.standstill_function_group, 1) // Hydraulics
        // Once both spinner dialogs are saved, the latest dialog is the standstill time dialog,
        // which is kept to read its time field and press its save.
        val timeDialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        timeDialog.findViewById<View>(R.id.time_spent).performClick()
        // Two hours and two quarters give 2:30, which the request below must send as
        // "hours":"2.5".
        pickOnWheels(2, 2)
        assertEquals("2:30", timeDialog.findViewById<TextView>(R.id.time_spent).text.toString())
        timeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val report = idleUntil { server!!.requests().firstOrNull { it.contains("/Tickets.asmx/ReportStandstillOnTicket") } }
        // The fault code and function group are sent by their texts, not their spinner indexes,
        // along with ticket 801.
        assertTrue(report, report.contains("\"ticketId\":\"801\"") && report.contains("Engine failure") && report.contains("Hydraulics") && report.contains("\"hours\":\"2.5\""))
        idleUntil { details.isFinishing.takeIf { it } } // reported: the lists load again
    }

    @Test
    fun inProgressOrderStandstillTimeDialogOpensAgain() {
        val details = openInProgressOrder()
        // The second round checks that, after the time dialog is dismissed, the same chain shows
        // the dialog again with its time field.
        repeat(2) {
            details.fetchFaultCodes()
            pickInSpinner(R.id.standstill_fault_code, 1)
            pickInSpinner(R.id.standstill_function_group, 1)
            val timeDialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
            assertTrue(timeDialog.isShowing && timeDialog.findViewById<View>(R.id.time_spent) != null)
            timeDialog.dismiss()
        }
    }

    /** On the open time wheels: [hours] and [quarters] of an hour, done. */
    private fun pickOnWheels(hours: Int, quarters: Int) {
        val wheels = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // The wheels are set by index, and the index equals the count: hours 3 and quarters 1 give
        // 3:15.
        wheels.findViewById<WheelView>(R.id.hour_picker_view).setCurrentItem(hours)
        wheels.findViewById<WheelView>(R.id.minutes_picker_view).setCurrentItem(quarters)
        wheels.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle() // a dialog button's listener runs on the main looper
    }

    @Test
    fun inProgressOrderLogsTimeToTheServerAndListsIt() {
        val list = openInProgressOrder().findViewById<ExpandableListView>(R.id.exp_list_view_wo_ongoing_details)
        // Child 0 is the row that reads "Log time". Three hours and one quarter give 3:15, that is
        // 3 × 3600 + 900 = 11700 seconds, the workSec the request must carry.
        saveTimeEntry(list, 0, "Log time", 3, 1)
        val created = idleUntil { server!!.requests().firstOrNull { it.contains("/Tickets.asmx/CreateTicketWork") } }
        assertTrue(created, created.contains("\"ticketId\":\"801\"") && created.contains("\"workSec\":\"11700\""))
        // The existing registration is child 1, so the newly logged entry is looked for at child
        // 2.
        list.setSelectedChild(0, 2, true) // scrolled to its row
        idleUntil { viewWithText(list, "3:15")?.takeIf { it.isShown } }
    }

    @Test
    fun completedOrderTimeEntryEditedGoesToTheServerAndShows() {
        // Status 80 makes the week's ticket open the completed detail screen instead of the
        // in-progress one.
        val list = openTicket(WODetailCompletedActivityNew::class.java, status = 80).findViewById<ExpandableListView>(R.id.exp_list_view_wo_ongoing_details)
        // The existing 1:30 entry, ticketWorkId 1, is set to 0 hours and 2 quarters, that is 0:30
        // or 1800 seconds.
        saveTimeEntry(list, 1, "1:30", 0, 2)
        val updated = idleUntil { server!!.requests().firstOrNull { it.contains("/Tickets.asmx/UpdateTicketWork") } }
        assertTrue(updated, updated.contains("\"ticketWorkId\":\"1\"") && updated.contains("\"workSec\":\"1800\""))
        // The edited entry must show 0:30 in the list, not only reach the server.
        idleUntil { viewWithText(list, "0:30")?.takeIf { it.isShown } }
    }

    /** Scrolls the detail [list] to its time row [child] and taps it where it shows [row]; in its time entry dialog, the working time [hours] and [quarters] on the wheels; saves. */
    private fun saveTimeEntry(list: ExpandableListView, child: Int, row: String, hours: Int, quarters: Int) {
        // Scrolling to the child first lets its row be laid out and shown, so viewWithText can
        // find it by its text.
        list.setSelectedChild(0, child, true)
        val shown = idleUntil { viewWithText(list, row)?.takeIf { it.isShown } }
        // The list computes the tapped view's flat position itself, so the helper works for any
        // group and child.
        list.performItemClick(shown, list.getPositionForView(shown), 0)
        val entry = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // Tapping the working time opens the wheel dialog, which becomes the latest dialog for
        // pickOnWheels. The entry dialog stays referenced here so that it can be saved afterwards.
        entry.findViewById<View>(R.id.text_view_working_time_value).performClick()
        pickOnWheels(hours, quarters)
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the save's request and the list's refresh run before the caller waits on
        // them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun inProgressOrderSummaryDescriptionAndPriorityEditsShowAndReachTheServer() {
        val details = openInProgressOrder()
        val list = details.findViewById<ExpandableListView>(R.id.exp_list_view_wo_ongoing_details)
        list.setSelectedGroup(1) // scrolled to the name row
        // The summary is tapped by the text it shows, and the dialog that opens takes the new
        // text.
        tap(details, "Crane repair")
        enterInDialog("Crane and hoist repair")
        idleUntil { viewWithText(list, "Crane and hoist repair")?.takeIf { it.isShown } }
        tap(details, "Boom cable worn") // a second text field: the popup's view leaves the first dialog
        enterInDialog("Boom cable replaced")
        idleUntil { viewWithText(list, "Boom cable replaced")?.takeIf { it.isShown } }
        list.setSelectedGroup(2) // scrolled to the urgency row
        tap(details, "No priority")
        // Item 3 of the urgency choices is High.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3) // High
        idleUntil { viewWithText(list, "High")?.takeIf { it.isShown } }
        // Each of the three edits sends one update, so the wait ends when three have been
        // recorded.
        val sent = idleUntil { server!!.requests().filter { it.contains("/Tickets.asmx/UpdateMachineTicket") }.takeIf { it.size == 3 } }
        // The third update must carry all three edits together, with priority High sent as 30 and
        // the status kept at 50.
        assertTrue(sent[2], sent[2].contains("\"ticketId\":\"801\"") && sent[2].contains("\"summary\":\"Crane and hoist repair\"")
            && sent[2].contains("\"description\":\"Boom cable replaced\"") && sent[2].contains("\"priority\":\"30\"") && sent[2].contains("\"newStatus\":\"50\""))
    }

    @Test
    fun inProgressOrderShowsItsFieldsFromTheServerAndSavesOne() {
        val list = openInProgressOrder().findViewById<ExpandableListView>(R.id.exp_list_view_wo_ongoing_details)
        // The field row is child 1 of the dynamic fields layout in group 4. Its child 0 is the
        // label and its child 1 the value.
        fun field() = (list.expandableListAdapter.getChildView(4, 0, false, null, list)
            .findViewById<ViewGroup>(R.id.dynamic_fields_layout).getChildAt(1) as ViewGroup?)
        // The fields arrive after the screen opens, so the row may be missing at first; the wait
        // ends when it exists.
        val row = idleUntil { field() }
        // The label is the MetaData Caption "Serial number" in upper case, not the field's Name.
        assertEquals("SERIAL NUMBER", (row.getChildAt(0) as TextView).text.toString())
        assertEquals("SN-1", (row.getChildAt(1) as TextView).text.toString())
        row.getChildAt(1).performClick()
        enterInDialog("SN-2")
        val saved = idleUntil { server!!.requests().firstOrNull { it.contains("/Tickets.asmx/SetTicketFieldStringValue") } }
        // The request names the field by its Name, SerialNumber, not by its caption.
        assertTrue(saved, saved.contains("\"ticketId\":\"801\"") && saved.contains("\"fieldName\":\"SerialNumber\"") && saved.contains("\"value\":\"SN-2\""))
        // field() inflates the row again from the adapter, so the new value shows only once the
        // adapter's data has changed.
        idleUntil { (field()!!.getChildAt(1) as TextView).text.toString().takeIf { it == "SN-2" } }
    }

    @Test
    fun inProgressFieldWhoseSaveDoesNotComeThroughKeepsItsValue() {
        val details = openInProgressOrder()
        val list = details.findViewById<ExpandableListView>(R.id.exp_list_view_wo_ongoing_details)
        fun field() = (list.expandableListAdapter.getChildView(4, 0, false, null, list)
            .findViewById<ViewGroup>(R.id.dynamic_fields_layout).getChildAt(1) as ViewGroup?)
        val row = idleUntil { field() }
        // The field row is read before the server stops, so only the save fails to reach it.
        server!!.stop() // the server can't be reached any more
        server = null
        row.getChildAt(1).performClick()
        enterInDialog("SN-2")
        val loading = details.findViewById<View>(R.id.loading_indicator_layout)
        // The loading indicator turning INVISIBLE marks the end of the failed save, so the value
        // is read only after that.
        idleUntil { loading.takeIf { it.visibility == View.INVISIBLE } }
        // The row built again from the adapter must still show SN-1, the value before the failed
        // edit.
        assertEquals("SN-1", (field()!!.getChildAt(1) as TextView).text.toString())
    }

    /** Chooses item [index] in the spinner [id] of the open dialog, once it shows, and saves it. */
    private fun pickInSpinner(id: Int, index: Int) {
        // The previous dialog's save opens the next dialog, so the wait ends on a dialog that is
        // both showing and holds the wanted spinner.
        val dialog = idleUntil { (ShadowAlertDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing && it.findViewById<Spinner>(id) != null } }
        dialog.findViewById<Spinner>(id).setSelection(index)
        // Idling lets the spinner's selection listener run before the save reads the choice.
        shadowOf(Looper.getMainLooper()).idle()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the save's work run, which may open the next dialog that the caller waits
        // for.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    fun inProgressOrderPhotoGoesToS3AndIsAddedToTheTicket() {
        val details = openInProgressOrder()
        val list = details.findViewById<ExpandableListView>(R.id.exp_list_view_wo_ongoing_details)
        // The photo grid is the view of group 3, child 0, and it is inflated again each time it is
        // read, so it reflects the adapter's current data.
        fun photos() = list.expandableListAdapter.getChildView(3, 0, false, null, list).findViewById<GridView>(R.id.gridRecyclerView)
        photos().let { it.performItemClick(it.adapter.getView(0, null, it), 0, 0) } // the grid's upload cell
        val opened = idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(S3UploaderActivity::class.java.name, opened.component!!.className)
        val uploader = Robolectric.buildActivity(S3UploaderActivity::class.java, opened).setup().get()
        pickPhoto(uploader)
        pickCategory(uploader, 0) // Damage
        // Uploading needs both the photo and the category picked above.
        uploader.findViewById<View>(R.id.uploadPhotoButton).performClick()

        // The server records the photo's upload as a PUT under the fleet-photos bucket's photos
        // path. The object name is what follows the prefix, up to the next space.
        val put = idleUntil { server!!.requests().firstOrNull { it.startsWith("PUT /fleet-photos/photos/") } }
        val name = put.substringAfter("PUT /fleet-photos/photos/").substringBefore(" ")
        // The recorded line ends with the body's size, and " 0 bytes" must not appear, so an empty
        // upload fails the test.
        assertTrue(put, put.endsWith(" bytes") && !put.contains(" 0 bytes"))
        val added = server!!.requests().first { it.contains("/Tickets.asmx/AddTicketImage") }
        // The ticket image request must name ticket 801, the uploaded object's name and the
        // category chosen by index, here Damage.
        assertTrue(added, added.contains("\"ticketId\":\"801\"") && added.contains(name) && added.contains("\"category\":\"Damage\""))
        idleUntil { uploader.isFinishing.takeIf { it } }
        val shown = photos()
        assertEquals(2, shown.adapter.count) // the upload cell and the photo
        // The 400 by 300 photo picked in pickPhoto shows in its grid cell as a bitmap 150 pixels
        // wide.
        assertEquals(150, (shown.adapter.getView(1, null, shown).findViewById<ImageView>(R.id.image).drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)
    }

    /** [uploader]'s select-photo button, and the gallery picker's answer: a photo on the device (whose camera folder the upload's copy goes to). */
    private fun pickPhoto(uploader: Activity) {
        // The camera folder is created before the pick, so the upload's copy has a folder to go
        // to.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs()
        val photo = File(RuntimeEnvironment.getApplication().filesDir, "crane.jpg")
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        touch(uploader.findViewById(R.id.selectPhotoButton))
        // The gallery intent the button started is answered as the system would answer it:
        // RESULT_OK with the photo's file Uri.
        shadowOf(uploader).receiveResult(shadowOf(uploader).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    }

    /** [uploader]'s category list, once GetImageCategories has answered (Damage, Repair): its row [index] touched. */
    private fun pickCategory(uploader: Activity, index: Int) {
        // Each try touches the button and reads the dialog that opens. A dialog without both
        // categories is dismissed and the loop tries again, so the loop ends only once
        // GetImageCategories has answered.
        val categories = idleUntil {
            touch(uploader.findViewById(R.id.selectPhotoCategoryButton))
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            if (dialog.listView.adapter.count == 2) dialog else null.also { dialog.dismiss() }
        }
        // The row exists only once the dialog's list has laid it out, so the wait ends when it
        // does.
        touch(idleUntil { categories.listView.getChildAt(index) })
        // Touching a row closes the dialog, and the helper returns only after that.
        idleUntil { categories.takeIf { !it.isShowing } }
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    fun weeksTicketPhotoNeedsACategoryThenGoesToS3AndToTheTicketThenOpensAndIsDeleted() {
        // The controller is kept rather than the activity, so the test can pause and resume the
        // order screen around the screens it starts.
        val details = openWeeksTicket("WO-7004 - Crane repair", WODetailInProgressActivityNew::class.java).second
        val order = details.get()
        fun cell(index: Int) = idleUntil { order.findViewById<GridView>(R.id.gridRecyclerView)?.getChildAt(index)?.takeIf { it.isShown } }
        // The upload cell is kept and compared by identity at the end, to show that it is still
        // first after the photo is gone.
        val uploadCell = order.findViewById<GridView>(R.id.gridRecyclerView).adapter.getItem(0)
        touch(cell(0))
        val opened = idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        // The order screen is paused while the uploader is in front, as on a device, and resumed
        // when the uploader closes.
        details.pause()
        val uploader = Robolectric.buildActivity(S3UploaderActivity::class.java, opened).setup().get()
        pickPhoto(uploader)
        touch(uploader.findViewById(R.id.uploadPhotoButton))
        // With no category chosen, the upload shows a warning and sends nothing; the count of two
        // requests below confirms that.
        assertEquals(uploader.getString(R.string.photo_category_not_selected_warning), ShadowToast.getTextOfLatestToast())
        pickCategory(uploader, 1) // Repair
        touch(uploader.findViewById(R.id.uploadPhotoButton))

        val put = idleUntil { server!!.requests().firstOrNull { it.startsWith("PUT /fleet-photos/photos/") } }
        // Exactly one settings request and one image request are expected, the image request
        // second. It must name ticket 7004, the Repair category and the uploaded object's name.
        val sent = server!!.requests().filter { "GetS3Settings" in it || "AddTicketImage" in it }
        assertTrue(sent.toString(), sent.size == 2 && "\"ticketId\":\"7004\"" in sent[1] && "\"category\":\"Repair\"" in sent[1]
            && put.substringAfterLast("/").substringBefore(" ") in sent[1])
        idleUntil { uploader.isFinishing.takeIf { it } }

        details.resume() // the photo in the grid, touched: fetched from the stand-in's S3 into the preview
        // The photo's record is read from grid item 1 before the tap, and its id is what the
        // delete request must carry.
        val photo = order.findViewById<GridView>(R.id.gridRecyclerView).adapter.getItem(1) as PhotoRecord
        touch(cell(1))
        // The preview's fetch is a GET of the same object path that was uploaded, followed by a
        // query string.
        idleUntil { server!!.requests().firstOrNull { it.startsWith("GET " + put.substringAfter("PUT ").substringBefore(" ") + "?") } }
        val shown = idleUntil { shadowOf(order).nextStartedActivity?.takeIf { it.component?.className == WOPhotoPreviewActivity::class.java.name } }
        details.pause()
        // The preview is built from the intent the order screen started, while the order screen is
        // paused again.
        val preview = Robolectric.buildActivity(WOPhotoPreviewActivity::class.java, shown).setup().get()
        assertTrue((preview.findViewById<ImageView>(R.id.img).drawable as android.graphics.drawable.BitmapDrawable).bitmap.width > 0)
        touch(preview.findViewById(R.id.btn_delete))
        touch(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        val deleted = idleUntil { server!!.requests().firstOrNull { "/Tickets.asmx/DeleteTicketFile" in it } }
        // The delete request names the file by the id of the photo's record.
        assertTrue(deleted, "\"ticketFileId\":\"${photo.id}\"" in deleted)
        idleUntil { preview.isFinishing.takeIf { it } }
        details.resume()
        val grid = order.findViewById<GridView>(R.id.gridRecyclerView)
        assertEquals(1, grid.adapter.count) // the photo gone, the upload cell first
        assertSame(uploadCell, grid.adapter.getItem(0))
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    fun weeksTicketCustomerPickedShowsAndReachesTheServer() {
        val order = openWeeksTicket("WO-7004 - Crane repair", WODetailInProgressActivityNew::class.java).second.get()
        // The wait ends only when the customer field shows the expected name, so the same call
        // both waits for a value and checks it.
        fun customer(name: String) = idleUntil { order.findViewById<TextView>(R.id.wo_details_customer_text)?.takeIf { it.isShown && it.text.toString() == name } }
        touch(customer("Harbour works")) // the ticket's project, its customer
        // Request code 8001 is the customer picker's, the same code the template list uses in
        // openCreateScreen.
        val picker = idleUntil { shadowOf(order).nextStartedActivityForResult?.takeIf { it.requestCode == 8001 } }
        assertEquals(SelectProjectActivity::class.java.name, picker.intent.component!!.className)
        val customers = Robolectric.buildActivity(SelectProjectActivity::class.java, picker.intent).setup().get()
        touch(idleUntil { viewWithText(customers.window.decorView, "Harbour works")?.takeIf { it.isShown } })
        idleUntil { customers.isFinishing.takeIf { it } }
        // The picker's result code and intent are handed back to the order screen unchanged, as
        // the system would hand them back.
        shadowOf(order).receiveResult(picker.intent, shadowOf(customers).resultCode, shadowOf(customers).resultIntent)
        customer("Harbour works")
        assertEquals("WO-7004", order.findViewById<TextView>(R.id.wo_details_name).text.toString()) // its name kept
        val sent = idleUntil { server!!.requests().firstOrNull { "/Tickets.asmx/UpdateMachineTicket" in it } }
        // The update must send project 31, the id of the Harbour works project.
        assertTrue(sent, "\"ticketId\":\"7004\"" in sent && "\"projectId\":\"31\"" in sent)
    }

    @Test
    fun timeFilingAddListsTheUsersTemplates() {
        openTimeFiling().findViewById<View>(R.id.add_button).performClick()
        val templates = idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(WOTemplateListActivity::class.java.name, templates.component!!.className)

        val activity = Robolectric.buildActivity(WOTemplateListActivity::class.java, templates).setup().get()
        val rows = activity.findViewById<ListView>(R.id.template_list_view)
        idleUntil { rows.adapter?.takeIf { it.count == 3 } } // "no template" and the user's two
        assertTrue(server!!.requests().any { it.contains("/ExternalServices/Tickets.asmx/GetUserTemplates") })
        // Row 0 is the "no template" entry, so row 1 is the user's first template.
        assertEquals("Crane inspection", rows.adapter.getView(1, null, rows).findViewById<TextView>(R.id.template_name_label).text.toString())
    }

    @Test
    fun templateCustomerSummaryAndRequiredFieldCreateTheTicket() {
        val createScreen = openCreateScreen()
        val create = createScreen.get()

        // The summary and the template's required field, each through its text dialog; then create.
        val created = fillInAndCreate(create)
        // The create request must carry the summary, project 31 from the picked customer, and the
        // required field's Name with its typed value.
        assertTrue(created, created.contains("Inspection") && created.contains("\"projectId\":\"31\"") && created.contains("SerialNumber") && created.contains("SN-42"))
        createScreen.destroy() // closed, as the system closes it: its create mode (AppState.isLoading) ends with it
    }

    @Test
    fun newTicketIsPlacedAtTheDevicesPositionWithTheTypedAddress() {
        val createScreen = openCreateScreen()
        val create = createScreen.get()
        val details = create.findViewById<ExpandableListView>(R.id.exp_list_view_wo_ongoing_details)
        // Group 1, child 0 holds the location row; tapping it starts the location screen for a
        // result.
        details.expandableListAdapter.getChildView(1, 0, false, null, details).findViewById<View>(R.id.location_edit_clickable_layout).performClick()
        val opened = shadowOf(create).nextStartedActivityForResult
        assertEquals(WODetailLocationActivity::class.java.name, opened.intent.component!!.className)
        val app = RuntimeEnvironment.getApplication()
        // Location permission is granted before the screen is built, so the screen can ask for the
        // device's position once the map is ready.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = Robolectric.buildActivity(WODetailLocationActivity::class.java, opened.intent).setup().get()
        // Google Maps can't run here: the ready map is handed in as the map fragment hands it, over do-nothing delegates.
        BitmapDescriptorFactory.zza(inert(zzk::class.java))
        CameraUpdateFactory.zza(inert(ICameraUpdateFactoryDelegate::class.java))
        screen.onMapReady(GoogleMap(inert(IGoogleMapDelegate::class.java))) // no place yet: it asks for the device's position
        // The device's simulated fix is latitude 59.33, longitude 18.06, which the create request
        // must carry as the ticket's target.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.33; longitude = 18.06 })
        // Idling delivers the location update to the screen, which drops the pin there.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.remove_pin_button).visibility) // the pin is down
        screen.findViewById<EditText>(R.id.address_edit_text).setText("Quay 4, Harbour")
        screen.findViewById<View>(R.id.done_button).performClick()
        assertTrue(screen.isFinishing)
        // The location screen's result is passed back to the create screen, which takes the place
        // and the typed address into the new ticket.
        shadowOf(create).receiveResult(opened.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

        val created = fillInAndCreate(create)
        // The typed address and both coordinates are sent as JSON strings in the create request.
        assertTrue(created, created.contains("\"targetAddress\":\"Quay 4, Harbour\"") && created.contains("\"targetLat\":\"59.33\"") && created.contains("\"targetLong\":\"18.06\""))
        createScreen.destroy()
    }

    /** The create screen as time filing's add opens it: the user's template, then its customer. */
    private fun openCreateScreen(): ActivityController<WODetailCreateActivityNew> {
        openTimeFiling().findViewById<View>(R.id.add_button).performClick()
        val templates = Robolectric.buildActivity(WOTemplateListActivity::class.java,
            idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }).setup().get()
        val rows = templates.findViewById<ListView>(R.id.template_list_view)
        idleUntil { rows.adapter?.takeIf { it.count == 3 } }
        // Row 1 is the user's first template. Tapping it starts the customer picker for a result,
        // with no intermediate screen.
        rows.performItemClick(rows.adapter.getView(1, null, rows), 1, rows.adapter.getItemId(1))
        val picker = shadowOf(templates).nextStartedActivityForResult
        assertEquals(8001, picker.requestCode)
        // The customer picker's answer, as its screen (SelectProjectFragment) returns it.
        val answer = Intent().also { SelectProjectNavigator.putTicketProject(it, ProjectSummary().apply { projectId = 31; projectName = "Harbour works"; machineId = 1 }) }
        // The answer is delivered with result code 8002. The template list then starts the create
        // screen, whose intent is read next.
        shadowOf(templates).receiveResult(picker.intent, 8002, answer)
        // The controller is returned rather than the activity, so callers can destroy the screen
        // and end its create mode.
        return Robolectric.buildActivity(WODetailCreateActivityNew::class.java, shadowOf(templates).nextStartedActivity).setup()
    }

    /** The summary and the required field entered on the create screen, then create: the request the server received. */
    private fun fillInAndCreate(create: WODetailCreateActivityNew): String {
        val details = create.findViewById<ExpandableListView>(R.id.exp_list_view_wo_ongoing_details)
        // Group 0, child 0 holds the summary row, whose tap opens a text dialog.
        details.expandableListAdapter.getChildView(0, 0, false, null, details).findViewById<View>(R.id.summary_clickable_layout).performClick()
        enterInDialog("Inspection")
        // In the template's dynamic fields, child 1 is the required field's row, and its child 0
        // is what opens the field's dialog.
        val fields = details.expandableListAdapter.getChildView(3, 0, false, null, details).findViewById<ViewGroup>(R.id.dynamic_fields_layout)
        (fields.getChildAt(1) as ViewGroup).getChildAt(0).performClick()
        enterInDialog("SN-42")
        // The middle button of group 3's row is what sends the create request.
        details.expandableListAdapter.getChildView(3, 0, false, null, details).findViewById<View>(R.id.wo_details_btn_middle).performClick()

        // The create request is awaited and returned whole, so callers can check any part of its
        // body.
        return idleUntil { server!!.requests().firstOrNull { it.contains("/ExternalServices/Tickets.asmx/CreateTicketFromTemplate") } }
    }

    /** Types [text] into the open dialog's field and saves it. */
    private fun enterInDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        fun edits(view: View): List<EditText> = if (view is EditText) listOf(view)
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { edits(group.getChildAt(it)) } } ?: emptyList()
        edits(dialog.window!!.decorView).first().setText(text)
        // android.R.id.button1 is the id of an AlertDialog's positive button, so this saves the
        // dialog.
        dialog.findViewById<View>(android.R.id.button1).performClick()
        // Idling runs the save's work, so the new value is in the adapter before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun workOrderInboxListsTheOrdersAndAcceptsOne() {
        // The server is started on the merged legacy data without a login host, and selectStandIn
        // then picks the user that the requests must name.
        server = startStandIn(File(legacyData()).toPath())
        selectStandIn(server!!, "UC-1001")

        // Nothing in the program opens WorkOrderActivity (TimeFilingDataActivity starts it on a result that nothing asks for).
        val tabs = Robolectric.buildActivity(WorkOrderActivity::class.java).setup().get()
        // The inbox is the tab shown first, tagged Tab_Inbox.
        assertTrue(tabs.localActivityManager.getActivity("Tab_Inbox") is WOListNewActivity)
        val list = tabs.tabHost.currentView.findViewById<ExpandableListView>(R.id.work_order_list_view)
        val brakeCheck = orderCell(list, "Brake check")
        // The project name comes from the order's project.
        assertEquals("Depot", brakeCheck.findViewById<TextView>(R.id.project_name_text_view).text.toString())

        brakeCheck.findViewById<View>(R.id.accept_button).performClick()
        val accepted = idleUntil { server!!.requests().firstOrNull { it.contains("/ExternalServices/Tickets.asmx/UpdateTicketsStatus") } }
        // Accepting sends order 7002 with new status 50.
        assertTrue(accepted, accepted.contains("7002") && accepted.contains("50"))
    }

    @Test
    fun workOrderCompletedTabAttestsTheConfirmedOrder() {
        // The third Ticket record is set to status 80, so a confirmed order is listed in the
        // completed tab.
        server = startStandIn(File(legacyData { it.getJSONObject("records").getJSONArray("Ticket").getJSONObject(2).put("Status", 80) }).toPath())
        selectStandIn(server!!, "UC-1001")
        val tabs = Robolectric.buildActivity(WorkOrderActivity::class.java).setup().get()

        // Switching the tab by its tag starts the completed list's child activity, which is then
        // read from the tab host.
        tabs.tabHost.setCurrentTabByTag("Tab_Completed")
        assertTrue(tabs.localActivityManager.getActivity("Tab_Completed") is WOListCompletedActivity)
        val list = tabs.tabHost.currentView.findViewById<ExpandableListView>(R.id.work_order_list_view)
        orderCell(list, "Wash").findViewById<View>(R.id.attest_button).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val attested = idleUntil { server!!.requests().firstOrNull { it.contains("/ExternalServices/Tickets.asmx/AttestTickets") } }
        // The attest request must name order 7003, the Wash order whose button was tapped.
        assertTrue(attested, attested.contains("7003"))
    }

    /** The work-order list's cell whose summary is [summary], once the list has loaded. */
    private fun orderCell(list: ExpandableListView, summary: String): View {
        // The wait ends once the adapter has at least one group, that is, once the orders have
        // loaded.
        val orders = idleUntil { list.expandableListAdapter.takeIf { it.groupCount > 0 } }
        // Every child of every group is inflated and the first cell with a matching summary is
        // returned; with no match, first throws and the test fails.
        return (0 until orders.groupCount).flatMap { group ->
            (0 until orders.getChildrenCount(group)).map { orders.getChildView(group, it, false, null, list) }
        }.first { it.findViewById<TextView>(R.id.summary_text_view).text.toString() == summary }
    }

    /** The in-progress work order that the time-filing week's ticket opens (status 50), as the program opens it. */
    private fun openInProgressOrder() = openTicket(WODetailInProgressActivityNew::class.java)

    /** The detail screen [type] that the time-filing week's ticket (of [status]) opens. */
    private fun <T : Activity> openTicket(type: Class<T>, status: Int = 50): T {
        val list = openTimeFiling(status).findViewById<ListView>(R.id.list_view_customers)
        // Row 0 is the only row, ticket 801; its show-tickets icon opens the detail screen that
        // suits the ticket's status.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.image_view_show_tickets).performClick()
        val detail = idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        // Checks that the status given led to the expected screen class before that screen is
        // built.
        assertEquals(type.name, detail.component!!.className)
        return Robolectric.buildActivity(type, detail).setup().get()
    }

    @Test
    fun newOrderIsAcceptedWhileStillNew() {
        // Status 10 makes ticket 801 open on the screen for new orders.
        val order = openTicket(WODetailNewActivityNew::class.java, status = 10)
        tapAccept(order)
        val accepted = idleUntil { server!!.requests().firstOrNull { it.contains("/Tickets.asmx/UpdateTicketsStatus") } }
        // Accepting ticket 801 sends it with newStatus 50.
        assertTrue(accepted, accepted.contains("801") && accepted.contains("\"newStatus\":\"50\""))
        // The screen closes once the accept has gone through.
        idleUntil { order.isFinishing.takeIf { it } }
    }

    @Test
    fun newOrderTakenMeanwhileIsNotAccepted() {
        val order = openTicket(WODetailNewActivityNew::class.java, status = 10)
        // Meanwhile another user (UC-1002) accepts it at the server.
        val other = URL(server!!.url() + "/ExternalServices/Tickets.asmx/UpdateTicketsStatus").openConnection() as HttpURLConnection
        other.requestMethod = "POST"
        other.doOutput = true
        other.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        other.outputStream.use { it.write("{\"userCode\":\"UC-1002\",\"ticketIds\":[801],\"newStatus\":50}".toByteArray()) }
        // A 200 answer confirms the other user's accept was recorded before the app's attempt.
        assertEquals(200, other.responseCode)
        tapAccept(order)
        // The app must show the job-unavailable message instead of accepting.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { shadowOf(it).message == order.getString(R.string.job_unavailable_message) } }
        assertEquals(1, server!!.requests().count { it.contains("/Tickets.asmx/UpdateTicketsStatus") }) // the other user's only
    }

    /** The new work order's accept button (its GetTicket check first). */
    private fun tapAccept(order: WODetailNewActivityNew) {
        val details = order.findViewById<ExpandableListView>(R.id.exp_list_view_wo_ongoing_details)
        // The left button of group 3, child 0 is the accept button on the new order screen.
        details.expandableListAdapter.getChildView(3, 0, false, null, details).findViewById<View>(R.id.wo_details_btn_left).performClick()
    }

    /** From the start on the default data: the main menu and time filing's week that its tile opens, once listed. */
    private fun openWeek(): Pair<Activity, TimeFilingDataActivity> {
        // The default data of startLoginHost holds today's work on tickets 7002 and 7004, with
        // none of the legacy additions.
        server = startLoginHost()
        val menu = mainMenu()
        tapTile(menu, MenuItem2.timeFilling)
        val tabs = Robolectric.buildActivity(TimeFilingActivity::class.java, idleUntil { shadowOf(menu).nextStartedActivity }).setup().get()
        // The week is the child activity behind the tab tagged Tab_Data.
        val week = tabs.localActivityManager.getActivity("Tab_Data") as TimeFilingDataActivity
        idleUntil { week.findViewById<ListView>(R.id.list_view_customers).adapter?.takeIf { it.count == 2 } } // today's works on 7002 and 7004
        // The menu is returned as well, so a test can later tap another tile from it.
        return menu to week
    }

    /** The week's row [row]: its show-tickets icon touched; the screen it opens. */
    private fun <T : Activity> openWeeksTicket(row: String, type: Class<T>): Pair<TimeFilingDataActivity, ActivityController<T>> {
        val week = openWeek().second
        // Rows are matched by their shown text in the form number - summary, and the wait ends
        // once that row is laid out.
        val shown = idleUntil { viewWithText(week.findViewById(R.id.list_view_customers), row)?.takeIf { it.isShown } }
        // The show-tickets icon is found in the matched text view's parent, the row that holds
        // both.
        touch((shown.parent as View).findViewById(R.id.image_view_show_tickets))
        val opened = idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(type.name, opened.component!!.className)
        // The week is returned with the controller, so a test can act on the week again after the
        // ticket screen closes.
        return week to Robolectric.buildActivity(type, opened).setup()
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    fun weeksNewTicketDeclinedLeavesTheWeek() {
        val (week, screen) = openWeeksTicket("WO-7002 - Fix mirror", WODetailNewActivityNew::class.java)
        val order = screen.get()
        // The decline control is found by its title text, and the wait ends once it is shown.
        touch(idleUntil { viewWithText(order.window.decorView, order.getString(R.string.decline_title))?.takeIf { it.isShown } })
        // The confirmation is the latest showing dialog, cast to AlertDialog so its positive
        // button can be touched.
        touch((idleUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        idleUntil { order.isFinishing.takeIf { it } }
        // The decline must not have ended in the decline-failed toast.
        assertTrue(ShadowToast.getTextOfLatestToast() != order.getString(R.string.decline_failed_message))
        touch(week.findViewById(R.id.refresh_button))
        val list = week.findViewById<ListView>(R.id.list_view_customers)
        // The wait ends on the second period fetch, triggered by the refresh, with one row left:
        // declined ticket 7002 is gone.
        idleUntil { list.takeIf { server!!.requests().count { "GetTicketsWorkedWithDuringPeriod" in it } == 2 && it.adapter.count == 1 } }
        // The remaining row is ticket 7004.
        assertEquals("WO-7004 - Crane repair", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.text_view_customer).text.toString())
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    fun templateTicketCreatedFromTheWeekGetsItsIdAndIsInTheInbox() {
        val (menu, week) = openWeek()
        touch(week.findViewById(R.id.add_button))
        val templates = Robolectric.buildActivity(WOTemplateListActivity::class.java, idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }).setup().get()
        touch(idleUntil { viewWithText(templates.window.decorView, "Crane inspection")?.takeIf { it.isShown } })
        val picker = idleUntil { shadowOf(templates).nextStartedActivityForResult?.takeIf { it.requestCode == 8001 } } // the customer picker
        // The picker's activity class is read from the intent the template list started, rather
        // than being named here.
        val customers = Robolectric.buildActivity(Class.forName(picker.intent.component!!.className) as Class<Activity>, picker.intent).setup().get()
        tap(customers, "Harbour works")
        idleUntil { customers.isFinishing.takeIf { it } }
        // The picker's result code and intent are passed back to the template list unchanged,
        // which then starts the create form.
        shadowOf(templates).receiveResult(picker.intent, shadowOf(customers).resultCode, shadowOf(customers).resultIntent)
        val form = idleUntil { shadowOf(templates).nextStartedActivity?.takeIf { it.component!!.className == WODetailCreateActivityNew::class.java.name } }
        val createScreen = Robolectric.buildActivity(WODetailCreateActivityNew::class.java, form).setup()
        val create = createScreen.get()

        touch(idleUntil { create.findViewById<View>(R.id.summary_clickable_layout)?.takeIf { it.isShown } })
        typeInDialog("Inspection")
        // Child 0 of the required field's row opens its text dialog.
        touch(((create.findViewById<ViewGroup>(R.id.dynamic_fields_layout).getChildAt(1) as ViewGroup).getChildAt(0)))
        typeInDialog("SN-42")
        // The middle button creates the ticket, and the form finishes once the ticket is created.
        touch(create.findViewById(R.id.wo_details_btn_middle))
        idleUntil { create.isFinishing.takeIf { it } }
        // The new ticket's id, which the screen tags the ticket's photos with.
        assertEquals(7005, WODetailCreateActivityNew::class.java.getDeclaredField("ticketId").apply { isAccessible = true }.getInt(create))
        createScreen.destroy() // finished, as the system destroys it: its create mode (AppState.isLoading) ends with it

        // Each read pops one intent from the menu's queue, so the loop empties it and follow(menu)
        // meets the work-order tile's start next.
        while (shadowOf(menu).nextStartedActivity != null) Unit // the screens opened so far (the customer picker's start)
        tapTile(menu, MenuItem2.workOrder)
        val inbox = follow(menu)
        // If the wait fails, the assertion error lists the screen's class and every text it shows.
        runCatching { idleUntil { viewWithText(inbox.window.decorView, "Inspection")?.takeIf { it.isShown } } }
            .getOrElse { throw AssertionError("no Inspection in ${inbox.javaClass.simpleName}: ${texts(inbox.window.decorView)}", it) }
    }

    /** Touches the open dialog's field, types [text] into it and touches its save button. */
    private fun typeInDialog(text: String) {
        // Waits for a showing dialog, since a touch may open it a little later.
        val dialog = idleUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        fun edits(view: View): List<EditText> = if (view is EditText) listOf(view)
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { edits(group.getChildAt(it)) } } ?: emptyList()
        val field = edits(dialog.window!!.decorView).first()
        // The field is touched before typing, as a user would, unlike enterInDialog, which sets
        // the text without touching.
        touch(field)
        field.setText(text)
        touch(dialog.findViewById(android.R.id.button1))
    }

    /** TimeFilingActivity from the main menu's time-filing tile, on a stand-in with today's work on one ticket (of [status]); its tab's activity once the customer list has loaded. */
    private fun openTimeFiling(status: Int = 50): TimeFilingDataActivity {
        // Today's ticket work ("/Date(now)/": the stand-in's start), so that it falls in the week the screen opens on.
        server = startLoginHost(legacyData { data ->
            data.getJSONObject("records").getJSONArray("Ticket").put(JSONObject().put("TicketId", 801).put("ProjectId", 31)
                .put("Name", "Harbour Ltd").put("Summary", "Crane repair").put("Description", "Boom cable worn").put("Status", status).put("IsEditAllowed", true)
                .put("TicketWorks", JSONArray().put(JSONObject().put("TicketWorkId", 1).put("Note", "Repair")
                    .put("WorkSec", 5400).put("TripSec", 600).put("PerformedDate", "/Date(now)/")))
                .put("TicketFields", JSONArray().put(JSONObject().put("Type", 1).put("Name", "SerialNumber").put("ViewOrder", 1).put("Value", "SN-1")
                    .put("MetaData", "{\"Caption\":\"Serial number\",\"Required\":true,\"UseOnInvoice\":false}"))))
        }, null)
        // The menu is reached after this server has started, so the login goes against the edited
        // data holding ticket 801.
        val menu = mainMenu()
        tapTile(menu, MenuItem2.timeFilling)
        // Checks that the time-filing tile started TimeFilingActivity before that intent is built
        // into the tab host.
        val start = idleUntil { shadowOf(menu).nextStartedActivity }
        assertEquals(TimeFilingActivity::class.java.name, start.component!!.className)
        val tabs = Robolectric.buildActivity(TimeFilingActivity::class.java, start).setup().get()
        val list = tabs.tabHost.currentView.findViewById<ListView>(R.id.list_view_customers)
        // A count of 1 means the customer list has loaded, with ticket 801 as its only row.
        idleUntil { list.adapter?.takeIf { it.count == 1 } }
        // The week's list is the child activity behind the tab tagged Tab_Data, whose views were
        // read through the tab host above.
        return tabs.localActivityManager.getActivity("Tab_Data") as TimeFilingDataActivity
    }
}

/** The stand-in's data file with the legacy screens' calls and records added, as [edit] changes it; the path of a temporary copy. */
internal fun legacyData(edit: (JSONObject) -> Unit = {}): String {
    // Both files are read from paths relative to the working directory, so the tests run from the
    // module's root.
    val data = JSONObject(File("stubs/server/fleet-data.json").readText())
    val legacy = JSONObject(File("src/test/resources/legacy/fleet-legacy.json").readText())
    // Each key under calls and records in the legacy file is put into the fleet data. A key both
    // files share ends up with the legacy file's whole value, as JSONObject.put replaces it.
    for (part in listOf("calls", "records")) {
        val added = legacy.getJSONObject(part)
        added.keys().forEach { data.getJSONObject(part).put(it, added.get(it)) }
    }
    // The edit runs after the merge, so it can change the legacy records as well as the fleet
    // data's own.
    edit(data)
    // Each call writes a new temporary file, removed when the JVM exits, and returns its path for
    // the server to load.
    return File.createTempFile("fleet-legacy", ".json").apply { writeText(data.toString()); deleteOnExit() }.path
}
