/*
 * Drives three Settings pages from the program's start: each test gets the server, the settings
 * activity and its screen from settingsFromStart, then walks the pages with tapRow and shown.
 * idleUntil waits on the main looper until the server's recorded requests, the rows or a started
 * activity show the awaited result. The server field is the only state shared with tearDown, so
 * each test stores the server right after starting it. The first two tests assert the requests the
 * server received; the third asserts the clipboard and dialog, then that an applied stub answers
 * instead of the server.
 */
package settingsother

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.access.UserAccess
import app.profile.fullName
import app.push.token.SettingsStorage
import app.trip.TripApi
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.other.apistubs.apistubgroups.APIStubGroupsFragment
import com.tortevio.unified.mvvm.other.apistubs.apistubitems.APIStubItemsFragment
import com.tortevio.unified.mvvm.other.driveridbeaconslist.DriverIdBeaconsListFragment
import com.tortevio.unified.mvvm.settings.accountsettings.userlanguageslist.UserLanguagesListFragment
import com.tortevio.unified.mvvm.settings.developersettings.developersettingslist.DeveloperSettingsListFragment
import com.tortevio.unified.mvvm.settings.mytripssettings.mytripssettingslist.MyTripsSettingsListFragment
import com.tortevio.unified.mvvm.splash.SplashActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.idleUntil
import stubs.server.FleetServer
import standin.texts

/** From the start, the pages Settings opens: language, my trips with its driver-ID beacons, developer with its API stubs. */
@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest {
    /**
     * Null until a test stores the server it started; if settingsFromStart throws before
     * returning, nothing is stored and tearDown has nothing to stop.
     */
    private var server: FleetServer? = null

    /**
     * Runs after each test, passed or failed, so the server does not stay up for the next test.
     */
    @After
    fun tearDown() { server?.stop() }

    /**
     * Defaults to the details list that most settings screens use. requireView throws on a
     * fragment without a view, which shown never returns.
     */
    private fun list(fragment: androidx.fragment.app.Fragment, id: Int = ViewIds.detailsRecyclerView) =
        fragment.requireView().findViewById<RecyclerView>(id)

    /**
     * Picking a language must send it to the server and restart the app with the new language in
     * the session.
     */
    @Test
    fun pickedLanguageIsSavedAndTheAppStartsAgain() {
        // Default arguments: the unchanged data file, no added calls or records.
        val (standIn, settings, screen) = settingsFromStart()
        // Stored before any assertion, so tearDown stops the server even when a later step fails.
        server = standIn
        tapRow(list(screen), "Language")
        val languages = settings.shown<UserLanguagesListFragment>()
        // The language screen keeps its options in a different list from the settings screens.
        tapRow(list(languages, ViewIds.optionItemsListRecyclerView), "Svenska")
        val save = languages.requireView().findViewById<Button>(ViewIds.actionButton)
        // The button's label is checked before it is pressed, so a wrong button fails here.
        assertEquals("Select language", save.text.toString())
        save.performClick()

        // Waits for a request that carries both the method path and the language value "2";
        // idleUntil fails the test after its default 30 s.
        idleUntil { standIn.requests().firstOrNull { it.contains("User.asmx/SetUserLanguage") && it.contains("\"language\":\"2\"") } }
        // The restart is started through the application rather than the activity, so the
        // application's shadow is polled until it records it.
        val restart = idleUntil { shadowOf(settings.application).nextStartedActivity }
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // After the restart, the program's own UserAccess holds the new language in its session,
        // compared here by its lower-case native name.
        assertEquals("svenska", KoinJavaComponent.get<UserAccess>(UserAccess::class.java).userSession!!.language!!.nativeName)
    }

    /**
     * My trips shows the beacon count; the beacon list unassigns one, and My trips then shows the
     * new count.
     */
    @Test
    fun myTripsCountsTheBeaconsAndTheirListUnassignsOne() {
        val (standIn, settings, screen) = settingsFromStart()
        server = standIn
        tapRow(list(screen), "My trips")
        val myTrips = settings.shown<MyTripsSettingsListFragment>()
        // tapRow returns the row's texts after the tap, so the count is read from the row that
        // opened the beacon list.
        assertTrue("2 beacons assigned" in tapRow(list(myTrips), "Assigned driver ID beacons"))

        // The beacon list uses its own list id, not the details list.
        val beacons = list(settings.shown<DriverIdBeaconsListFragment>(), R.id.driver_id_beacon_list)
        // Waits until both beacons from the data file are laid out as rows.
        idleUntil { rows(beacons).takeIf { it.size == 2 } }
        // Each check is a substring test: "7" and "Minor" in the first row, "8" in the second.
        assertTrue(rows(beacons).map { texts(it) }.let { "7" in it[0] && "8" in it[1] && "Minor" in it[0] })
        // The user's swipe reveals the row's delete button.
        val row = rows(beacons).first { "7" in texts(it) }
        // Opens the row with no animation (false), so its delete button is reachable at once.
        row.findViewById<com.chauthai.swipereveallayout.SwipeRevealLayout>(ViewIds.swipeLayout).open(false)
        standin.touch(row.findViewById<Button>(ViewIds.deleteButton))
        // The request must name deviceId 71 for the row that showed "7".
        idleUntil { standIn.requests().firstOrNull { it.contains("UnAssignDriverIdBeacon") && it.contains("\"deviceId\":71") } }
        // The list shrinks to the one row still showing "8".
        idleUntil { rows(beacons).takeIf { it.size == 1 && "8" in texts(it[0]) } }

        // Back on My trips, the count follows the unassigned beacon.
        settings.onBackPressed()
        // Fetches My trips again after the back press and waits until its row shows the count
        // lowered to 1.
        idleUntil { rows(list(settings.shown<MyTripsSettingsListFragment>())).firstOrNull { "1 beacons assigned" in texts(it) } }
    }

    /**
     * The developer page copies the push token to the clipboard and confirms it; its backend stubs
     * then answer a call after a restart.
     */
    @Test
    fun developerPageCopiesThePushTokenAndOpensTheBackendStubs() {
        val (standIn, settings, screen) = settingsFromStart()
        server = standIn
        // Stored before the page opens, so that the copy row reads this token.
        KoinJavaComponent.get<SettingsStorage>(SettingsStorage::class.java).setPushNotificationToken("push-token-1")
        // The settings screen lists no developer row (developer mode is off); its handler opens the page.
        screen.settingsViewModel.developerClickEvent.call()
        val developer = settings.shown<DeveloperSettingsListFragment>()

        // Copying puts the token on the clipboard and shows a message dialog.
        tapRow(list(developer), "Copy push device token")
        val clipboard = settings.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("push-token-1", clipboard.primaryClip!!.getItemAt(0).text.toString())
        val message = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("The push device token is copied", shadowOf(message).message.toString())
        // The neutral button closes the message before the next row is tapped.
        message.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()

        tapRow(list(developer), "Backend stubs")
        val groups = settings.shown<APIStubGroupsFragment>()
        // The remove-all button is disabled when the developer page first opens its stubs.
        assertFalse(groups.requireView().findViewById<Button>(R.id.removeAllStubsButton).isEnabled)
        // Opens the stubs of one API group; the next screen lists that group's stubs.
        tapRow(list(groups, R.id.recyclerView), "User")
        val items = settings.shown<APIStubItemsFragment>()
        tapRow(list(items, R.id.apilist), "Stub driver's settings")
        // Applying the chosen stub restarts the app.
        items.requireView().findViewById<Button>(R.id.apply_button).performClick()

        // The app starts again, and the program's GetUserSettings answers from the stub's raw reply, not the server.
        val restart = idleUntil { shadowOf(settings.application).nextStartedActivity }
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // Counts the server's GetUserSettings requests so far, so only requests made by the next
        // call are measured.
        val asked = standIn.requests().count { it.contains("GetUserSettings") }
        assertEquals("Stub Driver", KoinJavaComponent.get<TripApi>(TripApi::class.java).getTripSummary().blockingGet().fullName)
        // An unchanged count shows that the trip summary reached no server for GetUserSettings.
        assertEquals(asked, standIn.requests().count { it.contains("GetUserSettings") })
    }
}
