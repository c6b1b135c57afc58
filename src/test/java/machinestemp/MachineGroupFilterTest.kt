/*
 * A Robolectric test on a tall screen that starts from the login host and opens the manage-journal
 * module from the main menu. Once the vehicles list shows Van 2, it clicks the toolbar's filter
 * button and follows to the BrinoRelActivity that starts. It then ticks the low-battery box,
 * presses Apply, and reads the choice back from the result Intent with MachineFilterContract.
 */
package machinestemp

import android.view.View
import app.machinefilter.MachineFilterContract
import app.fleet2.MenuItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.brinorel.BrinoRelActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.follow
import standin.idleUntil
import standin.openFromMainMenu
import standin.startLoginHost
import standin.tap
import standin.texts
import tripsjournal.awaitShown

/**
 * From the start: the manage-journal tile's vehicles list (FleetManagerMachinesListFragment); its toolbar's filter
 * button opens the machine group filter (MachineFilter), whose ticked low-battery option comes back with Apply.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class MachineGroupFilterTest {
    private val server = startLoginHost()

    @After fun stop() = server.stop()

    @Test
    fun theVehiclesListFilterOpensTheGroupFilterAndReturnsItsChoice() {
        val tabs = openFromMainMenu(MenuItem2.manageJournal)
        awaitShown(server, tabs, "Van 2")
        // The filter button is polled for until it exists and is shown, then clicked.
        idleUntil { tabs.findViewById<View>(R.id.toolbar_button_filter)?.takeIf { it.isShown } }.performClick()
        val filter = follow(tabs)
        assertTrue(filter.toString(), filter is BrinoRelActivity)
        assertTrue(texts(filter.window.decorView).toString(), "Show low battery devices" in texts(filter.window.decorView))

        filter.findViewById<View>(ViewIds.lowBatteryFilterCheckBox).performClick()
        tap(filter, "Apply")
        assertTrue(filter.isFinishing)
        assertTrue(MachineFilterContract.getOutputFromIntent(shadowOf(filter).resultIntent)!!.isLowBatteryFilterEnabled)
    }
}
