/*
 * Walks from the start into Settings and opens the notification settings row. It checks the alarm
 * switches against the user's stored settings. It then flips one alarm, saves, and waits for the
 * save request and for the page to leave. Finally it opens the page again and checks that the
 * change was kept. The alarm helper waits for the list row whose texts include a title and returns
 * the first CompoundButton found in that row.
 */
package settingsother

import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.settings.notificationsettings.NotificationSettingsFragment
import com.tortevio.unified.mvvm.settings.settings.SettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.idleUntil
import standin.texts
import standin.touch
import stubs.server.FleetServer

/** From the start: Settings' notification settings show the user's alarms, delivery types and chosen vehicles; a changed alarm is saved and shows when the page opens again. */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest {
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    private fun alarm(page: NotificationSettingsFragment, title: String): CompoundButton {
        val list = page.requireView().findViewById<RecyclerView>(ViewIds.detailsRecyclerView)
        val row = idleUntil { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { title in texts(it) } }
        // generateSequence yields the row's view tree one depth at a time and stops when a level
        // has no children. Flattening visits views breadth-first, so the shallowest CompoundButton
        // is returned.
        return generateSequence(listOf(row)) { level -> level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance<CompoundButton>().first()
    }

    @Test
    fun showsTheUsersSettingsAndSavesAChangedAlarm() {
        val (standIn, settings, screen) = settingsFromStart()
        server = standIn
        tapRow(screen.requireView().findViewById(ViewIds.detailsRecyclerView), "Notification settings")
        val page = settings.shown<NotificationSettingsFragment>()
        // The initial states come from the user's settings: on, off, on.
        assertEquals(listOf(true, false, true), listOf("Power disconnected", "Communication error", "Low vehicle battery").map { alarm(page, it).isChecked })
        val shown = texts(page.requireView())
        assertTrue(shown.toString(), shown.contains("Truck 1 - ABC123"))

        // Turns Communication error on, and the action button below saves the page.
        touch(alarm(page, "Communication error"))
        touch(page.requireView().findViewById(ViewIds.actionButton))
        // Waits until the save request has reached the server.
        idleUntil { standIn.requests().firstOrNull { it.contains("User.asmx/SetUserNotificationSettings") } }
        // After saving, the page is removed, so opening it again builds it anew.
        idleUntil { settings.supportFragmentManager.fragments.none { it is NotificationSettingsFragment && it.isAdded }.takeIf { it } }

        tapRow(settings.shown<SettingsFragment>().requireView().findViewById(ViewIds.detailsRecyclerView), "Notification settings")
        // The reopened page shows Communication error on.
        assertTrue(alarm(settings.shown<NotificationSettingsFragment>(), "Communication error").isChecked)
    }
}
