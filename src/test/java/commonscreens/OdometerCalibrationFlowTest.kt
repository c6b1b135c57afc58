/*
 * Runs the odometer calibration flow end to end under Robolectric against a local FleetServer,
 * moving from sheet to sheet by clicking buttons and then checking the requests the server
 * recorded. Each test starts the server and selects "UC-1001" in start, opens the container
 * activity from the intent CalibrateOdometerNavigator fires in openFlow, and waits for each step
 * through sheet(). calibrateTo covers the entry, confirmation and success steps that two tests
 * share, and finishedWith reads the flow's result back through the navigator. The adjustment-trip
 * test restarts the server from an edited copy of its data file.
 */
package commonscreens

import standin.startLoginHost
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.access.UserAccess
import app.access.UserAccessImpl
import app.actions.ActionChecker
import app.calibration.CalibrateOdometerFlowInputDataContainer
import app.calibration.CalibrateOdometerNavigator
import app.di.AppModule
import app.di.KoinRegistry
import app.errorhandling.ErrorHandler
import app.errorreporting.ErrorLogger
import app.model.DefaultTextStyler
import app.model.TextStyler
import app.repository.MachineApi
import app.repository.MachineApiImpl
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.odometer.CalibrateOdometerContainerActivity
import com.tortevio.unified.mvvm.common.odometer.calibrateodometer.CalibrateOdometerFragment
import com.tortevio.unified.mvvm.common.odometer.calibrateodometeradjustmenttrip.CalibrateOdometerAdjustmentTripFragment
import com.tortevio.unified.mvvm.common.odometer.calibrateodometerconfirmation.CalibrateOdometerConfirmationFragment
import com.tortevio.unified.mvvm.common.odometer.calibrateodometersuccess.CalibrateOdometerSuccessFragment
import com.tortevio.unified.mvvm.common.odometer.oemodometerverification.OemOdometerVerificationFragment
import com.tortevio.unified.mvvm.common.odometer.oemodometerverificationfinal.OemOdometerVerificationFinalFragment
import com.tortevio.unified.mvvm.common.tip.TipFragment
import com.tortevio.vallevel.R
import io.reactivex.Single
import java.nio.file.Files
import java.nio.file.Paths
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settingsother.answering
import standin.idleUntil
import stubs.server.FleetServer
import app.api2.MachineApi as MachineService
import standin.selectStandIn

/**
 * The odometer calibration flow, opened as CalibrateOdometerNavigator opens it, run sheet by sheet against the
 * stand-in (registered odometer 120 000 km, the vehicle's own odometer 120 480 km, option: spread over the trips, or
 * an adjustment trip).
 */
@RunWith(RobolectricTestRunner::class)
class OdometerCalibrationFlowTest {
    /**
     * Reassigned in the adjustment-trip test, so stop() always stops whichever server is current.
     */
    private lateinit var server: FleetServer

    @Before
    fun start() {
        server = startLoginHost()
        selectStandIn(server, "UC-1001")
    }

    @After
    fun stop() {
        // Both the Koin context and the server are torn down after each test.
        stopKoin()
        server.stop()
    }

    private fun openFlow(oemVerification: Boolean): CalibrateOdometerContainerActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // An empty fragment is committed to the host to act as the caller; commitNow attaches it
        // before the launch uses it.
        val caller = Fragment()
        host.supportFragmentManager.beginTransaction().add(caller, "caller").commitNow()
        // With oemVerification true, the flow opens on a tip sheet and the vehicle's own odometer
        // check, as the third test shows; the 1 matches the machineId later found in the
        // SetOdometer request.
        CalibrateOdometerNavigator.launchCalibrateOdometer(host, caller, CalibrateOdometerFlowInputDataContainer(1, null, oemVerification))
        // The navigator only requests an activity for result, and Robolectric does not start it;
        // its intent is taken from the shadow and used to build the real container activity.
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(CalibrateOdometerContainerActivity::class.java, intent).setup().get()
    }

    /**
     * Waits until the last fragment of type F that is still added has a view and returns that
     * view; earlier instances that were removed are skipped by the isAdded check.
     */
    private inline fun <reified F : Fragment> sheet(activity: FragmentActivity): View =
        idleUntil { activity.supportFragmentManager.fragments.filterIsInstance<F>().lastOrNull { it.isAdded }?.view }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun finishedWith(flow: FragmentActivity, resultCode: Int, odometer: Double) {
        // The lambda yields null until the activity is finishing, so the result is read only after
        // the flow has ended.
        idleUntil { flow.isFinishing.takeIf { it } }
        assertEquals(resultCode, shadowOf(flow).resultCode)
        // readNewOdometer takes the odometer out of the result intent; the delta of 0.0 demands an
        // exact match.
        assertEquals(odometer, CalibrateOdometerNavigator.readNewOdometer(shadowOf(flow).resultIntent)!!, 0.0)
    }

    /** Enters [odometer] once the sheet shows the registered one, and calibrates; then confirms the spreading. */
    private fun calibrateTo(flow: FragmentActivity, odometer: String?) {
        val entry = sheet<CalibrateOdometerFragment>(flow)
        idleUntil { entry.findViewById<EditText>(ViewIds.odometerEditText).hint?.toString()?.takeIf { it.isNotEmpty() } }
        // A null odometer leaves the field as the flow filled it, which the OEM test relies on
        // after taking over the vehicle's value.
        odometer?.let { entry.findViewById<EditText>(ViewIds.odometerEditText).setText(it) }
        entry.findViewById<Button>(ViewIds.calibrateButton).performClick()

        val confirmation = sheet<CalibrateOdometerConfirmationFragment>(flow)
        // The message is also passed as the assertion text, so a failing check prints what the
        // sheet said.
        assertTrue(text(confirmation, ViewIds.messageTextView), text(confirmation, ViewIds.messageTextView).contains("spread over the existing trips"))
        confirmation.findViewById<Button>(ViewIds.confirmButton).performClick()

        val success = sheet<CalibrateOdometerSuccessFragment>(flow)
        assertEquals("The difference is spread over the trips.", text(success, R.id.statusTextView))
        // OK on the success sheet ends the flow; finishedWith then checks its result.
        success.findViewById<Button>(R.id.okButton).performClick()
    }

    @Test
    fun anEnteredOdometerIsSpreadOverTheTripsAndHandedBack() {
        val flow = openFlow(oemVerification = false)
        // 120300 is 300 km above the registered 120000, and with the server's default data this
        // leads to the spreading confirmation.
        calibrateTo(flow, "120300")

        finishedWith(flow, CalibrateOdometerNavigator.getUpdatedResultCode(), 120300.0)
        // single requires exactly one SetOdometer request, so a missing or repeated call fails the
        // test.
        val set = server.requests().single { it.contains("Machine.asmx/SetOdometer") }
        assertTrue(set, set.contains("\"machineId\":1") && set.contains("\"value\":120300.0"))
    }

    @Test
    fun aDifferenceTakenAsAnAdjustmentTripIsSplitIntoWorkAndPrivate() {
        // The server from start() is replaced with one reading a temp copy of fleet-data.json in
        // which "Option": 3 becomes "Option": 4, which sends this flow to the adjustment-trip
        // sheet instead of the confirmation; the selection must then be made again on the new
        // server.
        server.stop()
        server = startLoginHost(Files.createTempFile("calibration", ".json").also {
            Files.writeString(it, Files.readString(Paths.get("stubs/server/fleet-data.json")).replace("\"Option\": 3", "\"Option\": 4"))
        }.toString())
        selectStandIn(server, "UC-1001")
        val flow = openFlow(oemVerification = false)
        val entry = sheet<CalibrateOdometerFragment>(flow)
        idleUntil { entry.findViewById<EditText>(ViewIds.odometerEditText).hint?.toString()?.takeIf { it.isNotEmpty() } }
        // 120030 is 30 km above the registered 120000.
        entry.findViewById<EditText>(ViewIds.odometerEditText).setText("120030")
        entry.findViewById<Button>(ViewIds.calibrateButton).performClick()

        val split = sheet<CalibrateOdometerAdjustmentTripFragment>(flow)
        // The private field is prefilled with 15, half of the 30 km difference, and the wait lasts
        // until that value has appeared.
        assertEquals("15", idleUntil { text(split, R.id.privateDistanceKmEditText).takeIf { it.isNotEmpty() } })
        split.findViewById<EditText>(R.id.workDistanceKmEditText).setText("20")
        // Entering 20 km of work leaves 10 km private, so the two parts still add up to the 30 km
        // difference.
        assertEquals("10", text(split, R.id.privateDistanceKmEditText))
        split.findViewById<Button>(R.id.createButton).performClick()

        val success = sheet<CalibrateOdometerSuccessFragment>(flow)
        // Only the opening of the status is checked, leaving the rest of the sentence free.
        assertTrue(text(success, R.id.statusTextView), text(success, R.id.statusTextView).startsWith("2 adjustment trips were added"))
        success.findViewById<Button>(R.id.okButton).performClick()
        finishedWith(flow, CalibrateOdometerNavigator.getUpdatedResultCode(), 120030.0)
        val set = server.requests().single { it.contains("Machine.asmx/SetOdometer") }
        // The request must carry the adjustment-trip flag and the 20 km work part, written as
        // 20.0.
        assertTrue(set, set.contains("\"shouldCreateAdjustmentTrip\":true") && set.contains("\"workDistance\":20.0"))
    }

    @Test
    fun theVehiclesOwnOdometerIsVerifiedTakenOverAndConfirmed() {
        val flow = openFlow(oemVerification = true)
        // The tip sheet is awaited with a plain lastOrNull() and no isAdded check, unlike sheet();
        // its positive button leads on to the verification sheet.
        val intro = idleUntil { flow.supportFragmentManager.fragments.filterIsInstance<TipFragment>().lastOrNull()?.view }
        intro.findViewById<Button>(ViewIds.positiveButton).performClick()

        val verification = sheet<OemOdometerVerificationFragment>(flow)
        idleUntil { text(verification, ViewIds.odometerValueTextView).takeIf { it.isNotEmpty() } }
        // Non-digits are stripped, so the check holds however the value is grouped or labelled;
        // for example "120 480 km" becomes 120480.
        assertEquals("120480", text(verification, ViewIds.odometerValueTextView).filter { it.isDigit() })
        verification.findViewById<Button>(ViewIds.confirmCorrectButton).performClick()

        // The calibration sheet comes back with the vehicle's value filled in.
        calibrateTo(flow, null)
        // With verification on, a final sheet follows the calibration and must be confirmed before
        // the flow finishes.
        val final = sheet<OemOdometerVerificationFinalFragment>(flow)
        assertEquals("Odometer verified", text(final, ViewIds.titleTextView))
        final.findViewById<Button>(ViewIds.verifyButton).performClick()

        // The handed-back value is the vehicle's 120480 rather than a typed one.
        finishedWith(flow, CalibrateOdometerNavigator.getUpdatedResultCode(), 120480.0)
        // any is used rather than single, so these checks limit neither the order nor the number
        // of matching requests.
        assertTrue(server.requests().any { it.contains("Machine.asmx/VerifyOemOdometer") && it.contains("\"isValid\":true") })
        assertTrue(server.requests().any { it.contains("Machine.asmx/SetOdometer") && it.contains("\"value\":120480.0") })
    }
}
