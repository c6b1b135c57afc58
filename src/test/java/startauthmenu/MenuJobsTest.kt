/*
 * Drives the main menu and the screens it starts under Robolectric, each test against its own
 * FleetServer from startLoginHost, sometimes on data edited through data and driver. A test opens
 * the menu with mainMenu or openFromMainMenu, reaches each next screen with follow, and acts on it
 * by touches and clicks. No launcher hands results back here, so each finished screen's intent,
 * result code and result intent go to its parent's shadow receiveResult, child before parent.
 * Every wait gives idleUntil a block that yields null until the wanted state holds; the server
 * field is shared with tearDown so the server is stopped after each test.
 */
package startauthmenu

import android.app.Activity
import android.view.View
import android.widget.Button
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.fleet2.MenuItem2
import app.fleet2.PartnerCompanyType
import app.mapping.toTitle
import partnerlogin.PartnerLoginManager
import com.tortevio.unified.ExceptionReportActivity
import com.tortevio.unified.ViewIds
import com.tortevio.unified.activities.document.DocumentListActivity
import com.tortevio.unified.mvvm.brarovel.loginmanager.BraroVelLoginManagerActivity
import com.tortevio.unified.mvvm.other.moduleslist.ModulesListActivity
import com.tortevio.unified.mvvm.settings.settings.SettingsActivity
import com.tortevio.unified.mvvm.settings.settings.SettingsFragment
import app.table.details.AdvancedTextItem
import com.tortevio.vallevel.R
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import app.model2.WorkOrder2
import com.tortevio.unified.AppState
import com.tortevio.unified.activities.PermissionPromptActivity
import com.tortevio.unified.activities.workorder.womap.WOMapNewActivity
import android.app.AlertDialog
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.touch
import app.map.editor.MapMarkerEditor
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.tortevio.unified.mvvm.other.locations.locationdetails.LocationDetailsActivity
import com.tortevio.unified.mvvm.other.locations.locationdetails.LocationDetailsMapFragment
import com.tortevio.unified.mvvm.other.locations.locationsoverview.LocationsOverviewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.follow
import standin.idleUntil
import standin.startLoginHost
import stubs.server.FleetServer
import standin.mainMenu
import standin.openFromMainMenu

/**
 * The main menu's own jobs after the driver's login on the stand-in: the driver-ID light panel, the first-run guidance,
 * the default module, and the screens it leads to: the partner login, the crash report and the permission prompt.
 */
@RunWith(RobolectricTestRunner::class)
class MenuJobsTest {
    /**
     * Null until the test starts the host; the safe call in tearDown covers a test that failed
     * before that.
     */
    private var server: FleetServer? = null

    /**
     * JUnit runs this after each test, even a failed one, so no server outlives the test that
     * started it.
     */
    @After
    fun tearDown() { server?.stop() }

    @Test
    fun theDriverIdLightPanelChecksInToAPoolVehicleWhichItThenShows() {
        // Only the first user in the data file gets DriverIdLight in its settings, before the
        // login host starts on that file.
        server = startLoginHost(data { driver(it).getAsJsonObject("settings").addProperty("DriverIdLight", true) })
        val application = RuntimeEnvironment.getApplication()
        // Granted before the menu opens; the vehicle list further down gets its position from a
        // simulated GPS fix.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val menu = mainMenu()

        val button = menu.findViewById<Button>(ViewIds.driverIdLightButton)
        assertEquals(View.VISIBLE, menu.findViewById<View>(ViewIds.driverIdLightLayoutContainer).visibility)
        // While the button is disabled or its text is empty, the block yields null and the wait
        // goes on, so the text compared is the settled one.
        assertEquals(i18n.normalize("check_in_as_driver"), idleUntil { button.text.toString().takeIf { button.isEnabled && it.isNotEmpty() } })
        button.performClick()
        // Checked by simple class name, so the test needs no import of the tabs screen's class.
        val tabs = follow(menu) as FragmentActivity
        assertEquals("GarmeTiaTabActivity", tabs.javaClass.simpleName)

        // The pool vehicles near the user (in central Stockholm); the first is checked in to.
        shadowOf(application.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.333; longitude = 18.064 })
        val rows = tabs.findViewById<RecyclerView>(ViewIds.machinesRecyclerView)
        // Waits for exactly two vehicles; any other count keeps the wait going.
        idleUntil { rows.adapter?.itemCount?.takeIf { it == 2 } }
        // laidOut measures and lays out the list at 1080 by 4000, so that it has a view holder for
        // position 0 to return.
        val first = rows.laidOut().findViewHolderForAdapterPosition(0)!!.itemView
        // The two rows may come in either order, so single takes whichever registration the first
        // row shows and fails if it shows both or neither.
        val registration = listOf("POL021", "POL022").single { it in first.texts() }
        touch(first.findViewById(ViewIds.checkInContainer))
        // Waits for the latest dialog that is showing, then confirms the check-in with its
        // positive button.
        touch((idleUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        val settings = follow(tabs)
        // The check-in button is touched only once it is shown.
        touch(idleUntil { settings.findViewById<Button>(ViewIds.checkInButton).takeIf { it.isShown } })
        // A finishing settings screen is what makes its result ready to hand back.
        idleUntil { settings.isFinishing.takeIf { it } }
        // Settings' result goes to the tabs screen first; only after it does the tabs screen
        // finish and have a result for the menu.
        shadowOf(tabs).receiveResult(settings.intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        assertTrue(tabs.isFinishing)
        shadowOf(menu).receiveResult(tabs.intent, shadowOf(tabs).resultCode, shadowOf(tabs).resultIntent)

        // The main menu's panel names the vehicle the user is checked in to.
        val checkedIn = String.format(i18n.normalize("checked_into_vehicle"), registration)
        // startsWith lets the panel show more text after the vehicle's name.
        idleUntil { button.text.toString().takeIf { it.startsWith(checkedIn) } }
    }

    @Test
    fun aFirstLoginShowsTheCoachMarksThenThePushTip() {
        // Runs on the default data file, unedited.
        server = startLoginHost()
        val menu = mainMenu()
        val root = menu.window.decorView

        val tip = i18n.normalize("push_notifications_tip_title")
        val seen = mutableListOf<String>()
        // Each pass either finds the push tip among the sheet's texts, which ends the wait, or
        // clicks the first clickable view that shows a coach-mark title, records that title, and
        // yields null to go on.
        idleUntil(60) {
            sheet(menu)?.takeIf { tip in it } ?: run {
                root.all().firstOrNull { it.hasOnClickListeners() && it.texts().any { t -> t in coachMarks } }
                    ?.let { overlay -> seen += overlay.texts().first { it in coachMarks }; overlay.performClick() }
                null
            }
        }
        // Passing seen as the message lists every coach mark clicked through if the quick-menu one
        // is missing.
        assertTrue(seen.toString(), i18n.normalize("coach_mark_quick_menu_button_title") in seen)
    }

    /**
     * Computed once for each test instance, from the three coach-mark keys.
     */
    private val coachMarks = listOf("coach_mark_quick_menu_button_title", "coach_mark_driver_id_light_button_title",
        "coach_mark_quick_menu_create_account_title").map { i18n.normalize(it) }

    @Test
    fun theDefaultModuleChosenInTheSettingsIsShownThere() {
        server = startLoginHost()
        val menu = mainMenu()
        // Reaches settings through the quick-action menu rather than a menu tile.
        quickAction(menu, "settings_title")
        val settings = follow(menu)
        assertTrue(settings is SettingsActivity)

        // The settings row "Default module", as its tap hands it to the screen's view model.
        val screen = (settings as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
        val title = i18n.normalize("default_module")
        // Waits for the settings items to be non-null, then hands the single AdvancedTextItem
        // titled Default module to onItemClick, as a tap on that row would.
        screen.settingsViewModel.onItemClick(idleUntil { screen.settingsViewModel.settingsItems.value }.filterIsInstance<AdvancedTextItem>().single { it.titleText == title })
        // Idling lets the screen that onItemClick starts be recorded for follow.
        idle()
        val list = follow(settings)
        assertTrue(list is ModulesListActivity)
        val myTrips = MenuItem2.myTrips.toTitle()
        // Picks the My trips row in the list by its title.
        tap(list.window.decorView, myTrips)
        list.findViewById<Button>(ViewIds.setDefaultModuleActionButton).performClick()
        idle()
        assertTrue(list.isFinishing)
        shadowOf(settings).receiveResult(list.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        // The check passes only when the Default module row's value has become the My trips title.
        idleUntil { screen.settingsViewModel.settingsItems.value?.filterIsInstance<AdvancedTextItem>()?.singleOrNull { it.titleText == title && it.valueText == myTrips } }
    }

    @Test
    fun aPartnerLoginFromMyCarLogsInToThePartnerAndHandsItBack() {
        server = startLoginHost(data {
            // The first user's userInfo gets the partner's PartnerType value, which is the partner
            // this test logs in to.
            driver(it).getAsJsonObject("userInfo").addProperty("PartnerType", PartnerCompanyType.alnotec.value)
        })
        val myCar = openFromMainMenu(MenuItem2.myCar)
        quickAction(myCar, "my_car")
        val velvoRio = follow(myCar)

        // My car's Alnotec switch, off: turned on, it opens the partner's login sheet.
        val title = i18n.normalize("partner_company_alnotec")
        // all() lists each parent before its children, so lastOrNull takes the innermost group
        // showing the title and holding a switch; as a function it looks the switch up again on
        // each call instead of keeping the first view found.
        fun alnotec() = idleUntil { laidOut(velvoRio.window.decorView).lastOrNull { it is ViewGroup && title in it.texts() && it.all().any { v -> v is CompoundButton } } }
            .all().filterIsInstance<CompoundButton>().single()
        // The switch must start off.
        alnotec().apply { assertFalse(isChecked) }.performClick()
        val manager = follow(velvoRio)
        assertTrue(manager is BraroVelLoginManagerActivity)
        // Waits until the fragment tagged ModalBottomSheet exists and has a view.
        val sheet = idleUntil { (manager as FragmentActivity).supportFragmentManager.findFragmentByTag("ModalBottomSheet")?.view }
        // The driver's Alnotec account (the default data's PartnerAccount record), typed by touches.
        for ((field, text) in listOf(ViewIds.loginEditText to "partner.user", ViewIds.passwordEditText to "partner-secret"))
            // Each field is touched before its text is set.
            sheet.findViewById<EditText>(field).let { touch(it); it.setText(text) }
        // The consent box must start unchecked; the touch checks it.
        touch(sheet.findViewById<CheckBox>(ViewIds.consentCheckBox).apply { assertFalse(isChecked) })
        touch(sheet.findViewById<Button>(ViewIds.signInButton))

        // The partner's check takes the credentials; the sheet hands the logged-in partner back and my car shows it on.
        idleUntil { manager.isFinishing.takeIf { it } }
        // Exactly one VerifyLogin request may reach the partner's service, and it must carry the
        // typed user name.
        assertTrue(server!!.requests().single { it.contains("Alnotec.asmx/VerifyLogin") }.contains("partner.user"))
        // The result intent names that one partner and no other.
        assertEquals(listOf(PartnerCompanyType.alnotec), PartnerLoginManager.getLoggedInPartnerCompanyTypes(shadowOf(manager).resultIntent))
        shadowOf(velvoRio).receiveResult(manager.intent, shadowOf(manager).resultCode, shadowOf(manager).resultIntent)
        // alnotec() looks the switch up again and waits until it shows on.
        idleUntil { alnotec().isChecked.takeIf { it } }
    }

    @Test
    fun aLocationRenamedFromMyCarsLocationsIsSavedAndListedUnderItsNewName() {
        server = startLoginHost()
        val myCar = openFromMainMenu(MenuItem2.myCar)
        quickAction(myCar, "locations")
        val overview = follow(myCar)
        assertTrue(overview is LocationsOverviewActivity)

        // My locations: the default data's Yard, touched, opens its details; the maps SDK hands the details its map.
        fun row(name: String) = idleUntil { standin.viewWithText(overview.window.decorView, name)?.takeIf { it.isShown } }
        // Walks up from the text view through its parents to the first clickable one, which may be
        // the text view itself.
        touch(generateSequence(row("Yard")) { it.parent as? View }.first { it.isClickable })
        val details = follow(overview)
        assertTrue(details is LocationDetailsActivity)
        // CameraUpdateFactory in the maps SDK needs a delegate before camera updates can be made,
        // so zza gets an inert ICameraUpdateFactoryDelegate before the map fragment appears.
        CameraUpdateFactory.zza(standin.inert(ICameraUpdateFactoryDelegate::class.java))
        // Waits for the details screen's map fragment to have its view.
        val mapFragment = idleUntil { (details as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<LocationDetailsMapFragment>().firstOrNull()?.takeIf { it.view != null } }
        (LocationDetailsMapFragment::class.java.getDeclaredField("drawer").apply { isAccessible = true }.get(mapFragment) as MapMarkerEditor).map = standin.drawingMap()
        // Idling runs the work posted once the drawer's map is set.
        idle()

        // The name changed by touch and typing, then Save: the server keeps it and the list shows it.
        val name = details.findViewById<EditText>(ViewIds.locationNameEditText)
        // The details screen opens with the row's current name.
        assertEquals("Yard", name.text.toString())
        touch(name)
        name.setText("Yard east")
        touch(details.findViewById<Button>(ViewIds.saveButton))
        // Finishing after Save is the sign that the screen has a result to hand back.
        idleUntil { details.isFinishing.takeIf { it } }
        shadowOf(overview).receiveResult(details.intent, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        // row waits until the new name is shown in the list.
        row("Yard east")
    }

    @Test
    fun aCrashOnALegacyScreenOpensTheReportWhichIsSentAndCloses() {
        server = startLoginHost()
        val menu = mainMenu()
        // Saved before the list screen starts, so it can be put back afterwards.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val list = Robolectric.buildActivity(DocumentListActivity::class.java, Intent(menu, DocumentListActivity::class.java)).setup().get()
        // The handler in place once the list screen is set up is kept, then the saved one goes
        // back at once.
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        Thread.setDefaultUncaughtExceptionHandler(before)
        // Calls the kept handler directly with a known message, as an uncaught exception on the
        // main thread would.
        handler.uncaughtException(Thread.currentThread(), IllegalStateException("the list broke"))
        val report = follow(list, 2)
        // Restored again after the report screen opens, so no handler set along the way stays in
        // place.
        Thread.setDefaultUncaughtExceptionHandler(before)
        assertTrue(report.javaClass.name, report is ExceptionReportActivity)

        // The report shows the exception's message.
        assertTrue(report.findViewById<TextView>(R.id.textView).text.contains("the list broke"))
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling after the positive button lets the send finish before the report's finishing
        // state is checked.
        idle()
        assertTrue(report.isFinishing)
    }

    @Test
    fun theWorkOrderMapAsksForTheLocationThroughThePermissionPromptAndGoesOnOnceGranted() {
        // Runs on legacyscreens.legacyData() instead of the default data.
        server = startLoginHost(legacyscreens.legacyData())
        val menu = mainMenu()
        // The new order's map, as its detail screen opens it (the order in AppState's session); its car button wants directions.
        AppState.setUserSession(WorkOrder2().apply { setTicketId(7002); setTargetLatitude(59.33); setTargetLongitude(18.06) })
        // The map screen is built directly with an intent from the menu rather than reached
        // through it.
        val map = Robolectric.buildActivity(WOMapNewActivity::class.java, Intent(menu, WOMapNewActivity::class.java)).setup().get()
        map.findViewById<View>(R.id.car_button).performClick()
        // The car button's tap has to start the permission prompt for a result.
        val ask = shadowOf(map).nextStartedActivityForResult
        assertEquals(PermissionPromptActivity::class.java.name, ask.intent.component!!.className)

        // The prompt asks for the map's permission; granted, it reports back and the map goes on to find the user.
        val prompt = Robolectric.buildActivity(PermissionPromptActivity::class.java, ask.intent).setup().get()
        val request = shadowOf(prompt).lastRequestedPermission
        // The prompt asks for fine location alone.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // Granted before the result is delivered, so a later permission check by the map sees it
        // as granted.
        shadowOf(prompt.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Delivers the grant to the prompt as the system's permission dialog would.
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(prompt.isFinishing)
        // The prompt's result goes back under the same intent the map started it with.
        shadowOf(map).receiveResult(ask.intent, shadowOf(prompt).resultCode, shadowOf(prompt).resultIntent)
        // Drains every later start for a result until none is left; none of them may be another
        // permission prompt.
        assertTrue(generateSequence { shadowOf(map).nextStartedActivityForResult }.none { it.intent.component?.className == PermissionPromptActivity::class.java.name })
        // A visible loading indicator means the map went on to find the user.
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.loading_indicator_layout).visibility)
    }
}
