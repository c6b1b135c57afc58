/*
 * Runs the daily-check screens as real activities against a FleetServer started per test and
 * chosen as the user's server. Each test builds an activity with Robolectric, waits on the
 * server's request log or on view-model values because the calls run on io threads, and reads the
 * outcome from the activity's result intent through DailyCheckNavigation. openInstructions gives
 * the later tests a machine loaded through MachineViewModel and an instructions screen whose
 * instruction request has already reached the server.
 */
package expensesrentalcheck

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.CheckStatus
import app.machines2.MachineAdapter
import app.machines2.MachineViewModel
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.dailycheckmodule.DailyCheckTabActivity
import com.tortevio.unified.mvvm.dailycheckmodule.dailycheckinstructions.DailyCheckInstructionsActivity
import com.tortevio.unified.mvvm.dailycheckmodule.dailycheckremark.DailyCheckRemarkFragment
import navigation.DailyCheckNavigation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import installation.startLoginHostWith
import standin.selectStandIn
import standin.startLoginHost
import stubs.server.FleetServer

/**
 * The vehicles due for a daily check are listed from the server; a vehicle opens its
 * instructions, where passing reports the check at once and failing sends a remark with it.
 */
@RunWith(RobolectricTestRunner::class)
class DailyCheckTest {
    /**
     * Replaced in the last test, so stop always acts on the server that is current.
     */
    private lateinit var server: FleetServer

    @Before
    fun start() {
        // The stand-in on the app's login host, selected as the user's server in the program's own session.
        server = startLoginHost()
        selectStandIn(server, "UC-1001")
    }

    @After
    fun stop() = server.stop()

    @Test
    fun vehiclesDueAreListedAndATapOpensTheirInstructions() {
        val tabs = Robolectric.buildActivity(DailyCheckTabActivity::class.java).setup().get()
        val list = tabs.findViewById<RecyclerView>(ViewIds.m2_list)
        // The adapter is filled after the request returns, so this waits for a non-empty one
        // rather than reading it at once.
        val adapter = await { (list.adapter as MachineAdapter).takeIf { it.itemCount > 0 } }

        assertEquals(listOf("Truck 1", "Loader 3"), adapter.machines.map { it.description })
        // A holder is created and bound by hand, so its texts can be read without laying out the
        // list.
        val row = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(row, 0)
        // The row's text begins with the description listed above, then a comma and a second
        // value.
        assertEquals("Truck 1, ABC123", row.statusText.text.toString())
        assertEquals("Check required", row.labelView.text.toString())

        row.container.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The tap starts the instructions for a result, so the intent is taken from the
        // started-for-result record.
        val started = shadowOf(tabs).nextStartedActivityForResult
        assertEquals(DailyCheckInstructionsActivity::class.java.name, started.intent.component!!.className)
        // The check the server holds for this vehicle travels inside the intent.
        assertEquals(9101, DailyCheckNavigation.fromIntent(started.intent).currentDailyCheck!!.ticketId)
    }

    private fun openInstructions(): DailyCheckInstructionsActivity {
        // retry() starts the machine load; the first machine loaded is the one sent to the screen
        // as JSON.
        val machine = MachineViewModel().run {
            retry()
            await { machinesLiveData.value?.firstOrNull() }
        }
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), DailyCheckInstructionsActivity::class.java)
            .putExtra("EXTRA_DAILY_CHECK_MACHINE_KEY", com.google.gson.Gson().toJson(machine))
        val activity = Robolectric.buildActivity(DailyCheckInstructionsActivity::class.java, intent).setup().get()
        // Waits until the instruction request for machine 1 is logged, then idles once so work
        // already posted for its reply is handled before the buttons are pressed.
        server.awaitRequest("GetDailyCheckInstruction", "\"machineId\":1")
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun passingReportsTheCheckAndHandsTheVehicleBack() {
        val activity = openInstructions()
        activity.findViewById<Button>(ViewIds.instructionsOkButton).performClick()

        // The report body must flag the check as passed.
        assertTrue(server.awaitRequest("ReportDailyCheck").contains("\"isSuccess\":true"))
        await { activity.takeIf { it.isFinishing } }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val checked = DailyCheckNavigation.getResponse(shadowOf(activity).resultIntent)!!
        assertEquals(CheckStatus.success, checked.currentDailyCheck!!.status)
    }

    @Test
    fun failingSendsTheRemarkWithTheCheck() {
        val activity = openInstructions()
        activity.findViewById<Button>(ViewIds.instructionsNotOkButton).performClick()
        // Failing opens a remark fragment rather than reporting; idling commits it so single()
        // finds exactly one.
        shadowOf(Looper.getMainLooper()).idle()
        val remark = activity.supportFragmentManager.fragments.filterIsInstance<DailyCheckRemarkFragment>().single()
        val send = remark.requireView().findViewById<Button>(ViewIds.sendButton)

        remark.requireView().findViewById<EditText>(ViewIds.remarkEditText).setText("Brake light broken")
        send.performClick()
        val report = server.awaitRequest("ReportDailyCheck")
        // The report carries the failed flag, the typed remark and the ticket of the check
        // together.
        assertTrue(report.contains("\"isSuccess\":false") && report.contains("\"remark\":\"Brake light broken\"") && report.contains("\"ticketId\":9101"))
        // completedEvent being set shows the view model handled the report's reply before the
        // screen is left.
        await { remark.viewModel.completedEvent.value }
        // Back to the instructions, which end the check with the vehicle the remark screen handed on.
        activity.onBackPressed()
        await { activity.takeIf { it.isFinishing } }
        val checked = DailyCheckNavigation.getResponse(shadowOf(activity).resultIntent)!!
        assertEquals(CheckStatus.fail, checked.currentDailyCheck!!.status)
        assertEquals("Brake light broken", checked.currentDailyCheck!!.remark)
    }

    @Test
    fun aFailedRemarkReportDoesNotCompleteTheCheck() {
        // The default server is stopped and replaced by one answering the report with null, and
        // that new server has to be selected again.
        server.stop()
        server = startLoginHostWith("\"DailyCheck.asmx/ReportDailyCheck\":null")
        selectStandIn(server, "UC-1001")
        val activity = openInstructions()
        activity.findViewById<Button>(ViewIds.instructionsNotOkButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val remark = activity.supportFragmentManager.fragments.filterIsInstance<DailyCheckRemarkFragment>().single()
        remark.requireView().findViewById<EditText>(ViewIds.remarkEditText).setText("Brake light broken")
        remark.requireView().findViewById<Button>(ViewIds.sendButton).performClick()

        server.awaitRequest("ReportDailyCheck")
        // With a null reply the view model sets its error, and completedEvent must stay unset.
        await { remark.viewModel.errorData.value }
        assertNull(remark.viewModel.completedEvent.value)
    }
}
