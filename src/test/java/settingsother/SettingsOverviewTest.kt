/*
 * Starts at the login host and main menu, opens Settings through the quick action, and checks the
 * rows the settings view model builds from GetUserSettings. It also checks the footer texts. The
 * first test waits for the view model's items, compares their titles and first two values, and
 * confirms the request was made. It then waits until the rows show on screen before reading the
 * server and version views. The second test recreates the Settings activity, finds the resumed
 * instance and counts its SettingsFragment.
 */
package settingsother

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.table.details.AdvancedTextItem
import com.tortevio.unified.mvvm.settings.settings.SettingsActivity
import com.tortevio.unified.mvvm.settings.settings.SettingsFragment
import com.tortevio.vallevel.R
import standin.mainMenu
import commonscreens.quickAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.os.Looper
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.robolectric.Shadows.shadowOf
import standin.idleUntil
import stubs.server.FleetServer
import standin.startLoginHost
import standin.texts

/**
 * From the start: the main menu's quick action Settings shows the signed-in user's rows from GetUserSettings, and
 * below them the server and the app's version.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsOverviewTest {
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    @Test
    fun quickActionSettingsShowsTheUsersRows() {
        server = startLoginHost()
        val menu = mainMenu()

        val settings = quickAction(menu, "Settings").second
        assertTrue(settings is SettingsActivity)
        val screen = (settings as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
        // Waits until settingsItems has a value. Each row is cast to AdvancedTextItem, so any
        // other row type fails the test.
        val rows = idleUntil { screen.settingsViewModel.settingsItems.value }.map { it as AdvancedTextItem }
        assertEquals(listOf("Dana Driver", "Language", "Time zone", "Default module", "Notification settings", "My trips"), rows.map { it.titleText })
        // Only the first two rows have their values checked: the user's email and the language.
        assertEquals(listOf("driver@example.test", "English"), rows.take(2).map { it.valueText })
        assertTrue(server!!.requests().any { it.contains("User.asmx/GetUserSettings") })
        // The items can be ready before the rows are drawn, so the on-screen texts are polled.
        idleUntil { texts(settings.window.decorView).takeIf { it.containsAll(rows.take(3).map { row -> row.titleText }) } }
        // The footer shows the server address the app uses, which must equal the backend's url.
        assertEquals(server!!.url(), settings.findViewById<TextView>(R.id.systemRepresentationTextView).text.toString())
        // The version text must hold no scheme separator, so it cannot be a server address.
        assertTrue("://" !in settings.findViewById<TextView>(R.id.versionRepresentationTextView).text)
    }

    @Test
    fun aTurnedDeviceKeepsOneSettingsScreen() {
        server = startLoginHost()
        // recreate destroys and rebuilds the activity as a configuration change does.
        quickAction(mainMenu(), "Settings").second.recreate() // a rotation
        shadowOf(Looper.getMainLooper()).idle()
        // After recreation, the resumed SettingsActivity is the new instance, and single() fails
        // if more than one is resumed.
        val again = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<SettingsActivity>().single()
        // A restored fragment plus a newly added one would make two.
        assertEquals(1, again.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().size)
    }
}
