package mycar

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import accident.report.ReportAccidentNavigation
import app.dashboard.ModuleListAdapter
import app.dashboard.ModuleViewHolder
import app.fleet2.LeasingCompany
import app.fleet2.MenuItem2
import app.map.editor.MapMarkerEditor
import partnerlogin.PartnerLoginManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.tortevio.unified.ViewIds
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.brarovel.loginmanager.BraroVelLoginManagerActivity
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.mycarmodule.MyCarTabActivity
import com.tortevio.unified.mvvm.mycarmodule.reportmenu.ReportMenuFragment
import com.tortevio.unified.mvvm.mycarmodule.devicedetails.DeviceDetailsFragment
import com.tortevio.unified.mvvm.mycarmodule.tripsreport.TripsReportActivity
import com.tortevio.unified.mvvm.mycarmodule.velvorio.VelvoRioActivity
import com.tortevio.unified.mvvm.other.locations.locationdetails.LocationDetailsMapFragment
import com.tortevio.unified.mvvm.other.vehiclelogin.VehicleLoginActivity
import standin.mainMenu
import standin.startLoginHost
import commonscreens.quickAction
import standin.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tripsreport.TripsReportNavigation
import settingsother.answerSheet
import settingsother.rows
import settingsother.shown
import settingsother.tapRow
import standin.follow
import standin.tap
import standin.touch
import standin.idleUntil
import standin.touch
import standin.viewWithText
import stubs.server.FleetServer
import java.nio.file.Files
import java.nio.file.Paths
import java.util.Calendar

/** From the program's start on the stand-in answering [data]: the main menu's "My car" tile; the server and my car's tab activity. */
fun myCarFromStart(data: String = "stubs/server/fleet-data.json"): Pair<FleetServer, Activity> {
    val server = startLoginHost(data)
    val menu = mainMenu()
    val grid = menu.findViewById<RecyclerView>(ViewIds.mainMenuRecyclerView)
    val position = idleUntil { (grid.adapter as ModuleListAdapter).moduleItems.indexOfFirst { it.moduleType == MenuItem2.myCar }.takeIf { it >= 0 } }
    grid.measure(0, 0); grid.layout(0, 0, 1000, 3000)
    val tile = grid.findViewHolderForAdapterPosition(position) as ModuleViewHolder
    assertEquals("My car", tile.titleView.text.toString())
    tile.container.performClick()
    return server to follow(menu)
}

/** The default data with its user's PartnerType [type] (0: no partner company; a partner's user logs in to each partner before a month's report), as [edit] changes it. */
fun partnerData(type: Int, edit: (String) -> String = { it }): String = Files.createTempFile("partner", ".json").also {
    Files.writeString(it, edit(Files.readString(Paths.get("stubs/server/fleet-data.json")).replaceFirst("\"PartnerType\": 11", "\"PartnerType\": $type")))
}.toString()

/**
 * From the start: my car's quick-action sheet; its "My car" entry opens the car's status (VelvoRio) with the car
 * the user drives, from which the report menu, the device and, through the vehicle login's log-out, the trips
 * report open.
 */
@RunWith(RobolectricTestRunner::class)
class MyCarQuickActionsTest {
    private var server: FleetServer? = null
    private var myCar: Activity? = null

    @After
    fun tearDown() { server?.stop() }

    /** My car from the start, then its quick action "My car": the car's status screen. */
    private fun carStatus(data: String = "stubs/server/fleet-data.json"): FragmentActivity {
        val (standIn, myCar) = myCarFromStart(data)
        server = standIn
        this.myCar = myCar
        assertTrue(myCar is MyCarTabActivity)
        val (titles, opened) = quickAction(myCar, "My car")
        assertEquals(listOf("My car", "Locations"), titles.take(2))
        assertTrue(opened.toString(), opened is VelvoRioActivity)
        return opened as FragmentActivity
    }

    private fun FragmentActivity.list(): RecyclerView {
        val screen = supportFragmentManager.fragments.last { it is TableDetailsFragment<*> && it.isVisible }
        return screen.requireView().findViewById(ViewIds.detailsRecyclerView)
    }

    private fun shownRows(list: RecyclerView): List<String> = idleUntil { rows(list).flatMap { texts(it) }.takeIf { it.isNotEmpty() } }

    @Test
    fun myCarQuickActionShowsTheStatusOfTheUsersCar() {
        val status = carStatus()
        val shown = idleUntil { shownRows(status.list()).takeIf { "Device" in it } }
        assertTrue(shown.toString(), shown.containsAll(listOf("Logged in to vehicle", "Truck 1", "ABC123", "Send trip journal to me", "Report...", "Device", "Device unplugged")))
        assertTrue(server!!.requests().any { it.contains("Machine.asmx/GetVehicleInfo ") && it.contains("\"machineId\":1") })
    }

    /** The status screen's report row opens the report menu, whose accident report opens for the car. */
    @Test
    fun reportRowOpensTheReportMenuAndTheAccidentReport() {
        val status = carStatus()
        idleUntil { shownRows(status.list()).takeIf { "Report..." in it } }
        tapRow(status.list(), "Report...")
        status.shown<ReportMenuFragment>()
        assertEquals(listOf("Machine accident report"), idleUntil { shownRows(status.list()).takeIf { "Device" !in it } })
        tapRow(status.list(), "Machine accident report")
        val report = follow(status)
        assertEquals("ReportAccidentActivity", report.javaClass.simpleName)
        val input = ReportAccidentNavigation.getInputData(report.intent)!!
        assertEquals(1 to MenuItem2.myCar, input.machine?.machineId to input.moduleType)
    }

    /** The status screen's journal row opens the car's driving journal for the month; sending mails it to the user. */
    @Test
    fun journalRowMailsTheCarsDrivingJournal() {
        val status = carStatus()
        idleUntil { shownRows(status.list()).takeIf { "Send trip journal to me" in it } }
        tapRow(status.list(), "Send trip journal to me")
        val journal = follow(status) as FragmentActivity
        assertEquals("SelsaTixActivity", journal.javaClass.simpleName)
        val summary = idleUntil { shownRows(journal.list()).takeIf { "driver@example.test" in it } }
        assertTrue(summary.toString(), summary.containsAll(listOf("WORK", "1000.0 km", "PRIVATE", "250.0 km", "MILEAGE COMPENSATION", "2500.0 SEK")))
        assertTrue(server!!.requests().any { it.contains("Trips.asmx/GetSelsaTix ") && it.contains("\"machineId\":1") })
        journal.findViewById<View>(ViewIds.actionButton).performClick()
        idleUntil { journal.isFinishing.takeIf { it } }
        val sent = server!!.requests().single { it.contains("Trips.asmx/SendValleVelEmail ") }
        assertTrue(sent, sent.contains("\"machineId\":1"))
    }

    /** The journal for a user with no saved e-mail: sending asks for an address, which is saved, and the journal is mailed. */
    @Test
    fun journalOfAUserWithNoEmailAsksForTheAddress() {
        val data = Files.createTempFile("my-car-no-email", ".json")
        Files.writeString(data, Files.readString(Paths.get("stubs/server/fleet-data.json")).replaceFirst("\"Email\": \"driver@example.test\"", "\"Email\": \"\""))
        val status = carStatus(data.toString())
        idleUntil { shownRows(status.list()).takeIf { "Send trip journal to me" in it } }
        tapRow(status.list(), "Send trip journal to me")
        val journal = follow(status) as FragmentActivity
        idleUntil { shownRows(journal.list()).takeIf { "WORK" in it } }
        journal.findViewById<View>(ViewIds.actionButton).performClick()
        answerSheet(journal, ViewIds.positiveButton, "dana@example.test")
        val sent = idleUntil { server!!.requests().singleOrNull { it.contains("Trips.asmx/SendValleVelEmail ") } }
        assertTrue(sent, sent.contains("\"machineId\":1"))
        assertTrue(server!!.requests().any { it.contains("SetUserEmail") && it.contains("dana@example.test") })
    }

    /** The device row shows the car's tracking device from the server (the default data's, of Truck 1), with its move and replace actions. */
    @Test
    fun deviceRowShowsTheCarsTrackingDevice() {
        val status = carStatus()
        idleUntil { shownRows(status.list()).takeIf { "Device" in it } }
        tapRow(status.list(), "Device")
        status.shown<DeviceDetailsFragment>()
        val device = idleUntil { shownRows(status.list()).takeIf { "Move device" in it } }
        assertTrue(device.toString(), device.containsAll(listOf("SN:5501", "Move device", "Replace device")))
        assertTrue(server!!.requests().any { it.contains("Devices.asmx/GetDevice ") && it.contains("\"deviceId\":40") })
    }

    /**
     * The status screen's row of [partner] opens its login (started as the system starts it), where [signIn] goes through
     * its sheet; the login done, it is closed (its sheet with it) and its result handed back to the status screen.
     */
    private fun logInToPartner(status: FragmentActivity, partner: String, signIn: (View) -> Unit) {
        // Scrolled to as the user scrolls, laid out as shown: above the screen's action button.
        val list = status.list()
        val at = idleUntil { rows(list).firstOrNull { partner in texts(it) }?.let(list::getChildAdapterPosition) }
        list.requestLayout()
        list.scrollToPosition(at)
        touch(idleUntil { list.findViewHolderForAdapterPosition(at)?.itemView?.takeIf { !list.isLayoutRequested } })
        val started = idleUntil { shadowOf(status).nextStartedActivity }
        val opened = Robolectric.buildActivity(BraroVelLoginManagerActivity::class.java, started).setup()
        val manager = opened.get()
        signIn(idleUntil { manager.supportFragmentManager.findFragmentByTag("ModalBottomSheet")?.view })
        idleUntil { manager.isFinishing.takeIf { it } }
        opened.pause().stop().destroy()
        shadowOf(status).receiveResult(started, shadowOf(manager).resultCode, shadowOf(manager).resultIntent)
    }

    /**
     * The trips report as the program opens it (the status screen's log-out button, the vehicle login's log-out, yes to reporting the trips
     * first), with the month's totals of the car's trips, after the driver logged in to the three partners on the status
     * screen; its button reports the month to them and approves it, which the report opened again shows already approved,
     * and whose trips my car's trips tab then opens locked: their details no longer offer to approve them.
     */
    @Test
    fun loggingOutOfTheCarOpensItsTripsReportWhichApprovesTheMonth() {
        // The month on the stand-in is not approved yet (CurrentState none: no locked trips; no month kept as approved), so the report offers to approve it.
        val status = carStatus()
        val (alnotec, volvoFinans, bilreda) = listOf("alnotec", "volvofinans", "bilreda").map { app.i18n.normalize("partner_company_$it") }
        logInToPartner(status, alnotec) { sheet ->
            touch(sheet.findViewById<CheckBox>(ViewIds.consentCheckBox))
            for ((field, text) in listOf(ViewIds.loginEditText to "partner.user", ViewIds.passwordEditText to "partner-secret"))
                sheet.findViewById<EditText>(field).let { touch(it); it.setText(text) }
            touch(sheet.findViewById<Button>(ViewIds.signInButton))
        }
        logInToPartner(status, volvoFinans) { sheet ->
            touch(sheet.findViewById<CheckBox>(ViewIds.acceptTermsCheckBox))
            sheet.findViewById<EditText>(ViewIds.driverIdentityEditText).let { touch(it); it.setText("198001011234") }
            touch(sheet.findViewById<Button>(ViewIds.signInButton))
        }
        logInToPartner(status, bilreda) { sheet ->
            // Not registered yet: confirmed as the car's driver (Next), then registered.
            for (button in listOf(ViewIds.nextButton, ViewIds.registerButton)) {
                val step = idleUntil { sheet.findViewById<Button>(button).takeIf { it.isShown } }
                touch(sheet.findViewById<CheckBox>(ViewIds.termsAndConditionsCheckBox))
                touch(step)
            }
        }
        idleUntil { shownRows(status.list()).takeIf { "Device" in it } }
        touch(status.findViewById<View>(ViewIds.actionButton))
        val login = follow(status) as FragmentActivity
        assertTrue(login.toString(), login is VehicleLoginActivity)
        touch(idleUntil { login.findViewById<View>(R.id.logoutButton)?.takeIf { it.isShown } })
        answerSheet(login, ViewIds.positiveButton)
        val report = follow(login) as FragmentActivity
        assertTrue(report.toString(), report is TripsReportActivity)
        val month = idleUntil { shownRows(report.list()).takeIf { "TOTAL" in it } }
        assertTrue(month.toString(), month.containsAll(listOf("WORK", "37.0 km", "PRIVATE", "6.2 km", "TOTAL", "43.2 km")))
        assertTrue(report.findViewById<TextView>(ViewIds.headerTitleTextView).text.startsWith("Approving for "))
        assertTrue(server!!.requests().any { it.contains("GetApproveMonthPeriodOverview") && it.contains("\"machineId\":1") })

        // Reporting: with the partners logged in, the button reports the month to each, which approves it on the server (with
        // Alnotec, which approves internally, the app sends no ApproveMonthPeriod), and the report hands the month back.
        val approve = idleUntil { report.findViewById<Button>(ViewIds.actionButton).takeIf { it.text.startsWith("Report to ") } }
        assertEquals(setOf(alnotec, volvoFinans, bilreda), approve.text.removePrefix("Report to ").split(", ").toSet())
        touch(approve)
        idleUntil { report.isFinishing.takeIf { it } }
        assertEquals(2001, shadowOf(report).resultCode)
        val approved = Calendar.getInstance().apply { time = TripsReportNavigation.getMonthDate(shadowOf(report).resultIntent)!! }
        val (year, monthNo) = approved.get(Calendar.YEAR) to approved.get(Calendar.MONTH) + 1
        val reports = server!!.requests().filter { it.contains("/ReportPeriodData ") }
        assertTrue(reports.toString(), reports.any { it.contains("Alnotec.asmx") && it.contains("\"machineId\":1,\"selectedYear\":$year,\"selectedMonth\":$monthNo,\"dryrun\":false") })
        for (type in listOf(2, 8))
            assertTrue(reports.toString(), reports.any { it.contains("BraroVel.asmx") && it.contains("\"partnerType\":$type,") && it.contains("\"machineId\":1,") && it.contains("\"year\":$year,\"month\":$monthNo,") })
        assertFalse(server!!.requests().any { it.contains("/ApproveMonthPeriod ") })

        // Opened again the same way, the report reads the month as the stand-in's last approved one: no approving again.
        touch(login.findViewById(R.id.logoutButton))
        touch(idleUntil { login.supportFragmentManager.findFragmentByTag("BottomSheetView")?.view?.findViewById<View>(ViewIds.positiveButton) })
        val again = (follow(login) as FragmentActivity).findViewById<Button>(ViewIds.actionButton)
        idleUntil { again.text.toString().takeIf { it == "Already approved" } }

        val myCar = myCar!!
        myCar.findViewById<View>(R.id.bottomNavigationMyCarTripsList).performClick()
        val trips = idleUntil { myCar.findViewById<RecyclerView>(ViewIds.recyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        rows(trips)
        tap(myCar, "Ferry terminal")
        val trip = follow(myCar)
        val action = idleUntil { trip.findViewById<Button>(ViewIds.save_button)?.takeIf { it.isShown } }
        assertEquals("Save", action.text.toString())
        assertFalse(action.isEnabled)
    }

    /** On the default data: the user's partners show as switches; Alnotec's opens its login, which refuses a wrong password and takes the data's. */
    @Test
    fun partnerSwitchesOpenAPartnerLoginThatChecksThePassword() {
        val status = carStatus()
        val partners = listOf("alnotec", "volvofinans", "bilreda").map { app.i18n.normalize("partner_company_$it") }
        idleUntil { shownRows(status.list()).takeIf { it.containsAll(partners) } }
        touch(rows(status.list()).first { partners[0] in texts(it) })
        val manager = follow(status) as FragmentActivity
        val sheet = idleUntil { manager.supportFragmentManager.findFragmentByTag("ModalBottomSheet")?.view }
        fun signIn(password: String) {
            for ((field, text) in listOf(ViewIds.loginEditText to "partner.user", ViewIds.passwordEditText to password))
                sheet.findViewById<EditText>(field).let { touch(it); it.setText(text) }
            touch(sheet.findViewById<Button>(ViewIds.signInButton))
        }
        touch(sheet.findViewById<CheckBox>(ViewIds.consentCheckBox))
        signIn("wrong")
        val refused = idleUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.takeIf { "Wrong username or password." in texts(it) } }
        touch(viewWithText(refused, app.i18n.normalize("alert_dialog_ok"))!!)
        assertFalse(manager.isFinishing)
        signIn("partner-secret")
        idleUntil { manager.isFinishing.takeIf { it } }
        assertEquals(listOf(LeasingCompany.alnotec), PartnerLoginManager.getLoggedInPartnerCompanyTypes(shadowOf(manager).resultIntent))
    }

    /** My car's "Locations" on the default data: Harbour, its centre inside its outline, is saved after an edit, as Yard is. */
    @Test
    fun harbourIsSavedAfterAnEdit() {
        val (standIn, myCar) = myCarFromStart()
        server = standIn
        val overview = quickAction(myCar, "Locations").second
        touch(generateSequence(idleUntil { viewWithText(overview.window.decorView, "Harbour")?.takeIf { it.isShown } }) { it.parent as? View }.first { it.isClickable })
        val details = follow(overview) as FragmentActivity
        CameraUpdateFactory.zza(standin.inert(ICameraUpdateFactoryDelegate::class.java))
        val map = idleUntil { details.supportFragmentManager.fragments.filterIsInstance<LocationDetailsMapFragment>().firstOrNull()?.takeIf { it.view != null } }
        (LocationDetailsMapFragment::class.java.getDeclaredField("drawer").apply { isAccessible = true }.get(map) as MapMarkerEditor).map = standin.drawingMap()
        shadowOf(Looper.getMainLooper()).idle()
        val name = details.findViewById<EditText>(ViewIds.locationNameEditText)
        touch(name)
        name.setText("Harbour north")
        touch(details.findViewById<Button>(ViewIds.saveButton))
        idleUntil { details.isFinishing.takeIf { it } }
        assertTrue(server!!.requests().any { it.contains("Location.asmx/UpdateLocationById") && it.contains("Harbour north") })
    }
}
