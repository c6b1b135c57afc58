package tripsjournal

import app.driver.trips.MyTripsLauncher
import app.fleet2.MenuItem2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.managejournalmodule.ManageJournalTabActivity
import com.tortevio.unified.mvvm.managejournalmodule.tripslist.ManageJournalTripsListActivity
import com.tortevio.unified.mvvm.mytripsmodule.MyTripsTabActivity
import com.tortevio.unified.mvvm.mytripsmodule.tripslistwithoutdriver.MyTripsTripsListWithoutDriverActivity
import com.tortevio.unified.mvvm.operationmodule.ZalviFenActivity
import com.tortevio.vallevel.R
import installation.startLoginHostWith
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.koin.androidx.viewmodel.ext.android.getViewModel
import machinemap.MachineMapController
import app.fleet2.MachineWithPosition
import com.tortevio.unified.mvvm.operationmodule.machinesmap.OperationMachinesMapFragment
import standin.idleUntil
import standin.texts
import standin.follow
import stubs.server.FleetServer
import standin.openFromMainMenu
import standin.startLoginHost
import standin.tap
import standin.touch
import standin.viewWithText
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import android.widget.Button
import android.widget.EditText
import android.view.ViewGroup
import java.nio.file.Files
import java.nio.file.Paths
import com.tortevio.unified.mvvm.common.evvitor.EvviTorActivity
import com.tortevio.unified.mvvm.managejournalmodule.tripdetails.ManageJournalTripDetailsActivity
import com.tortevio.unified.mvvm.mytripsmodule.tripdetails.MyTripsTripDetailsActivity

/** My trips, manage journal and operation from the program's start: the driver's main menu tile opens the module, whose lists show the stand-in's rows. */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class FromStartTest {
    private var server: FleetServer? = null

    @After
    fun stop() { server?.stop() }

    @Test
    fun myTripsTileListsTheDriversTrips() {
        server = startLoginHost()
        val screen = openFromMainMenu(MenuItem2.myTrips)
        assertTrue(screen is MyTripsTabActivity)
        awaitShown(server!!, screen, "Depot", "Harbour")
    }

    /** My trips' quick-action button opens its menu; "Send trip journal to me" shows the summary of the user's trips and their toll passages. */
    @Test
    fun myTripsQuickActionShowsTheTripJournalSummary() {
        server = startLoginHost()
        val tabs = openFromMainMenu(MenuItem2.myTrips)
        val (titles, journal) = commonscreens.quickAction(tabs, "Send trip journal to me")
        assertTrue(titles.toString(), "Send trip journal to me" in titles)
        assertTrue(journal.javaClass.simpleName, journal.javaClass.simpleName == "SelsaTixActivity")
        awaitShown(server!!, journal, "WORK", "79.5 km", "2 (90.0 SEK)", "TOTAL", "85.7 km")
    }

    /** The trips without a driver (GetTripsWithoutDriver), as MyTripsLauncher opens them from the my trips list. */
    @Test
    fun tripsWithoutDriverAreListed() {
        server = startLoginHostWith(""""Trips.asmx/GetTripsWithoutDriver":[{"TripId":9002,"MachineId":2,"MachineName":"Van 2",
            "StartTime":"/Date(1735804800000)/","EndTime":"/Date(1735808400000)/","StartAddress":"Quarry","EndAddress":"Mill",
            "TripDistanceKm":12.5,"TripTimeSec":3600,"TripType":1,"TripState":0,"IsTripTypeChangeAllowed":true}]""")
        val tabs = openFromMainMenu(MenuItem2.myTrips) as MyTripsTabActivity
        MyTripsLauncher.startMyTripsActivity(tabs, tabs.supportFragmentManager.findFragmentById(R.id.containerLayout)!!)
        val list = follow(tabs)
        assertTrue(list is MyTripsTripsListWithoutDriverActivity)
        awaitShown(server!!, list, "Quarry", "Mill")
        assertFalse(texts(list.window.decorView).contains("Depot"))
    }

    /** The fleet's vehicles, a vehicle's trips, and the users. */
    @Test
    fun manageJournalListsVehiclesTheirTripsAndUsers() {
        server = startLoginHost()
        val tabs = openFromMainMenu(MenuItem2.manageJournal)
        assertTrue(tabs is ManageJournalTabActivity)
        awaitShown(server!!, tabs, "Truck 1", "Van 2")
        val trips = tapRow(tabs, "Truck 1")
        assertTrue(trips is ManageJournalTripsListActivity)
        awaitShown(server!!, trips, "Depot", "Harbour")

        tabs.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationManageJournalUsersList
        awaitShown(server!!, tabs, "Dana Driver", "Sam Mechanic")
    }

    /** The operation tile opens the vehicles' map (a marker each; a tapped one shows its vehicle); its list tab lists them. */
    @Test
    fun operationShowsTheVehiclesOnMapAndList() {
        server = startLoginHost()
        val tabs = openFromMainMenu(MenuItem2.operation) as ZalviFenActivity
        val map = tabs.supportFragmentManager.findFragmentById(R.id.containerLayout) as OperationMachinesMapFragment
        val markers = map.getViewModel<MachineMapController>()
        idleUntil { markers.allItems.takeIf { it.size == 2 } }
        map.onItemSelected(markers.allItems.first { (it.tag as MachineWithPosition).machineId == 1 })
        awaitShown(server!!, tabs, "Truck 1")
        tabs.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationOperationMachinesList
        awaitShown(server!!, tabs, "Truck 1", "Van 2")
    }

    /** A vehicle's tapped trip opens its details (the list's getPhoneIntent); split there sends EvviTor, a saved type UpdateTrips. */
    @Test
    fun aVehiclesTripOpensItsDetailsWhereSplitAndSaveAreSent() {
        server = startLoginHost()
        val tabs = openFromMainMenu(MenuItem2.manageJournal)
        awaitShown(server!!, tabs, "Truck 1")
        val trips = tapRow(tabs, "Truck 1")
        awaitShown(server!!, trips, "Depot")
        val details = tapRow(trips, "Depot")
        assertTrue(details is ManageJournalTripDetailsActivity)
        awaitShown(server!!, details, "42.5 km", "Work")

        tap(details, "Split trip")
        val split = follow(details)
        assertTrue(split is EvviTorActivity)
        // The split screen's first opening shows its helper message; the user closes it.
        touch(viewWithText(idleUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }.window!!.decorView, "Alert dialog ok")!!)
        touch(idleUntil { split.findViewById<Button>(ViewIds.actionButton).takeIf { it.isEnabled } })
        idleUntil { server!!.requests().firstOrNull { it.contains("Trips.asmx/EvviTor") && it.contains("\"tripId\":9001") } }

        touch(details.findViewById(ViewIds.tripTypeTouchArea))
        tap(details, "Save")
        idleUntil { details.isFinishing.takeIf { it } }
        assertTrue(server!!.requests().any { it.contains("Trips.asmx/UpdateTrips") && it.contains("9001") && it.contains("\"tripType\":0") })
    }

    /** A vehicle's attested trip opens with its action reading Approve; the tap sends UpdateTrips approving it. */
    @Test
    fun anAttestedTripIsApprovedFromItsDetails() {
        server = startLoginHost(Files.createTempFile("attested", ".json").also {
            Files.writeString(it, Files.readString(Paths.get("stubs/server/fleet-data.json"))
                .replaceFirst("\"TripId\": 9001, \"MachineId\": 1,", "\"TripId\": 9001, \"MachineId\": 1, \"ApprovedState\": 1,"))
        }.toString())
        val tabs = openFromMainMenu(MenuItem2.manageJournal)
        awaitShown(server!!, tabs, "Truck 1")
        val trips = tapRow(tabs, "Truck 1")
        awaitShown(server!!, trips, "Depot")
        val details = tapRow(trips, "Depot")
        awaitShown(server!!, details, "42.5 km", "Approve")
        touch(details.findViewById(ViewIds.save_button))
        idleUntil { server!!.requests().firstOrNull { it.contains("Trips.asmx/UpdateTrips") && it.contains("\"approvedState\":true") } }
    }

    /** A trip's project picker creates a project by the name given (toolbar add, the name, Add): the trip takes it, and the picker then lists it. */
    @Test
    fun aProjectCreatedInATripsPickerIsTakenByTheTripAndListed() {
        server = startLoginHost()
        val tabs = openFromMainMenu(MenuItem2.myTrips)
        awaitShown(server!!, tabs, "Depot")
        val details = tapRow(tabs, "Depot") as MyTripsTripDetailsActivity
        awaitShown(server!!, details, "42.5 km", "Project / Work orders")
        tap(details, "Project / Work orders")
        awaitShown(server!!, details, "No project", "Harbour works")
        shadowOf(details).clickMenuItem(R.id.toolbar_button_add)
        val dialog = idleUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }.window!!.decorView
        val name = generateSequence(listOf(dialog)) { level -> level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map { g.getChildAt(it) } }.takeIf { it.isNotEmpty() } }
            .flatten().filterIsInstance<EditText>().first { it.isShown }
        touch(name)
        name.setText("Ferry works")
        touch(viewWithText(dialog, "Add")!!)
        idleUntil { texts(details.window.decorView).takeIf { "Ferry works" in it && "No project" !in it } }
        tap(details, "Project")
        awaitShown(server!!, details, "No project", "Harbour works", "Ferry works")
        assertTrue(server!!.requests().any { it.contains("Trips.asmx/CreateProject") && it.contains("\"projectName\":\"Ferry works\"") })
    }

    /** The intention and partner-assignment pickers from My trips -> a trip: each picker opens over the details, closes on the pick, and Save sends what was picked. */
    @Test
    fun tripDetailsPickersHandTheirChoiceBack() {
        server = startLoginHost(mycar.partnerData(32) {
            it.replaceFirst("\"calls\": {", """"calls": {"BraroVel.asmx/GetProjects": [{"ProjectId":11,"ActivityId":12,"TicketId":13,"ProjectName":"Bridge","TicketName":"T-13"}],
                "BraroVel.asmx/GetTripProjects": [], "BraroVel.asmx/GetTickets": [], "BraroVel.asmx/GetTripTickets": [],""")
        })
        val tabs = openFromMainMenu(MenuItem2.myTrips)
        awaitShown(server!!, tabs, "Depot")
        val details = tapRow(tabs, "Depot") as MyTripsTripDetailsActivity
        awaitShown(server!!, details, "42.5 km", "Work", "Intention")

        tap(details, "Intention")
        tap(details, "Customer visit")
        tap(details, "Apply")
        awaitShown(server!!, details, "42.5 km", "Work", "Customer visit")
        tap(details, "-") // the assignment row, none yet
        tap(details, "T-13")
        awaitShown(server!!, details, "42.5 km", "Work", "Customer visit", "T-13")

        tap(details, "Save")
        // With changes unsaved, my trips asks: save, or save and approve; the user saves.
        viewWithText(idleUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }.window!!.decorView, "Save")!!.performClick()
        idleUntil { details.isFinishing.takeIf { it } }
        val update = server!!.requests().single { it.contains("Trips.asmx/UpdateTrips") }
        assertTrue(update, update.contains("\"intention\":\"Customer visit\"") && update.contains("\"projectId\":11"))
    }
}
