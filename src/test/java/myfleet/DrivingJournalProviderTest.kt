/*
 * Opens the provider chooser from the intent the navigator builds for machine 1 and waits for the
 * server's providers to appear. It then ticks one and checks both the screen's result code and the
 * request that saved the choice.
 */
package myfleet

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.Machine
import app.json.GsonFactory
import app.myfleetnavigation.MyFleetNavigation
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.myfleetmodule.selectdrivingjournalprovider.SelectValleVelProviderActivity
import standin.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The providers are listed from the server (one default name is never offered); the chosen one is saved for the machine (201). */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class DrivingJournalProviderTest {
    /**
     * The server answers both calls: three default names and one custom name for the list, and
     * true for the save.
     */
    private val backend = fleetBackend(""""Fleet.asmx/GetValleVelProviders":{"DefaultProviderNames":["Infobric","Trip Logger","Drive Book"],
        "CustomProviderNames":["Own journal"]},"Fleet.asmx/SetValleVelProvider":true""")

    @After fun stop() = backend.stop()

    @Test
    fun providersAreListedAndTheChosenOneIsSaved() {
        val machine = GsonFactory().create().fromJson("{\"MachineId\":1}", Machine::class.java)
        val opened = openedFrom { activity, todos -> MyFleetNavigation.startSelectValleVelProviderForResult(activity, todos, machine) }
        val screen = Robolectric.buildActivity(SelectValleVelProviderActivity::class.java, opened).setup().get()
        // Own journal is the custom name, so waiting for it means the server's list has been
        // drawn.
        backend.await { "Own journal" in texts(screen.window.decorView) }
        val shown = texts(screen.window.decorView)
        // The other two default names must both be shown.
        assertTrue(shown.toString(), shown.containsAll(listOf("Trip Logger", "Drive Book")) && "Infobric" !in shown)

        // Only laid-out rows are children, so this finds Drive Book among the visible rows;
        // tapping its check container ticks it.
        val table = screen.findViewById<RecyclerView>(ViewIds.detailsRecyclerView)
        (0 until table.childCount).map { table.getChildAt(it) }.first { "Drive Book" in texts(it) }
            .findViewById<View>(ViewIds.check_container).performClick()
        screen.findViewById<View>(ViewIds.actionButton).performClick()
        backend.await { screen.isFinishing }
        assertEquals(201, shadowOf(screen).resultCode)
        val saved = backend.sent("SetValleVelProvider")
        // The save request carries both the chosen name and the machine's id.
        assertTrue(saved, saved.contains("\"name\":\"Drive Book\"") && saved.contains("\"machineId\":1"))
    }
}
