/*
 * Opens the machine details activity from the intent the navigator builds and waits for the
 * machine's texts. It then works the quick-action sheet through the fragment's options callback.
 * The sheet's list is measured and laid out by hand so its first action row exists to be clicked.
 * The activity it starts is checked for the report screen and for the machine id passed in its
 * input.
 */
package myfleet

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import accident.report.ReportAccidentNavigation
import app.myfleet.MyFleetMachineDetailsInputDataContainer
import app.myfleetnavigation.MyFleetNavigation
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.accident.reportaccident.ReportAccidentActivity
import com.tortevio.unified.mvvm.common.quickactionmenu.QuickActionMenuFragment
import com.tortevio.unified.mvvm.myfleetmodule.myfleetmachinedetails.ValraLioMachineDetailsActivity
import com.tortevio.unified.mvvm.myfleetmodule.myfleetmachinedetails.MyFleetMachineDetailsFragment
import com.tortevio.vallevel.R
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
import org.robolectric.fakes.RoboMenuItem

/** The machine details screen shows the machine from Fleet.asmx/GetMachine; its quick action opens the accident report for it. */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class FleetMachineDetailsTest {
    /**
     * Company is nested, so its Name appears as North; the driver's name is the text the test
     * waits on.
     */
    private val backend = fleetBackend(""""Fleet.asmx/GetMachine":{"MachineId":1,"Description":"Truck 1","RegistrationNumber":"ABC123",
        "DriverName":"Dana Driver","Company":{"Name":"North"}}""")

    @After fun stop() = backend.stop()

    @Test
    fun theMachineIsShownAndReportsAnAccident() {
        // Opened as the machines list opens it.
        val opened = openedFrom { activity, list ->
            MyFleetNavigation.startValraLioMachineDetailsForResult(activity, list, MyFleetMachineDetailsInputDataContainer(1))
        }

        val screen = Robolectric.buildActivity(ValraLioMachineDetailsActivity::class.java, opened).setup().get()
        // Dana Driver appears only once GetMachine has answered.
        backend.await { "Dana Driver" in texts(screen.window.decorView) }
        val shown = texts(screen.window.decorView)
        // Only the start of the title is checked, so Truck 1 may be followed by more text on the
        // same view.
        assertTrue(shown.toString(), "North" in shown && shown.any { it.startsWith("Truck 1") })
        assertTrue(backend.sent("GetMachine").contains("\"machineId\":1"))

        // The menu button offers the quick actions; the accident report opens for this machine.
        val details = screen.supportFragmentManager.fragments.filterIsInstance<MyFleetMachineDetailsFragment>().single()
        // Calling the callback with a RoboMenuItem carrying the toolbar menu id makes the fragment
        // open the quick-action sheet.
        details.onOptionsItemSelected(RoboMenuItem(R.id.toolbar_button_menu))
        // Idling the main looper lets the fragment transaction add the sheet before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<QuickActionMenuFragment>().single()
        val actions = sheet.requireView().findViewById<RecyclerView>(ViewIds.menuRecyclerView)
        // An exact width and an at-most height let the list lay out its rows within a 1080 by 1920
        // area; without layout it has no children to click.
        actions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        actions.layout(0, 0, 1080, 1920)
        // The first action is the one whose started activity is checked below to be the accident
        // report.
        actions.getChildAt(0).findViewById<View>(ViewIds.itemLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val report = shadowOf(screen).nextStartedActivity
        assertEquals(ReportAccidentActivity::class.java.name, report.component!!.className)
        // The report's input carries machine 1, the same id the details screen was opened with.
        assertEquals(1, ReportAccidentNavigation.getInputData(report)!!.machine!!.machineId)
    }
}
