/*
 * Runs the legacy rental-trip screens under Robolectric against a FleetServer on the login host,
 * whose data is the legacy data plus two trips and can be edited by each test. Each test builds a
 * screen from a plain Intent and acts on its views. It then waits with idleUntil until the screen
 * finishes or a toast shows, and reads back the JSON bodies the server recorded for the RentalCar
 * calls. The detail screen takes its trips from AppState, so openFirstTrip fetches them through
 * the Koin-provided RentalCarApi and stores them there before building the screen. Each test
 * starts its own server, and tearDown stops it.
 */
package legacyscreens

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import com.tortevio.unified.AppState
import com.tortevio.unified.activities.myjournal.mydjsettings.rentalcar.MJRentalReportTripActivity
import com.tortevio.unified.activities.myjournal.mydjsettings.rentalcar.RentalVehicleDetailTripActivity
import com.tortevio.vallevel.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rental.api.RentalCarApi
import standin.idleUntil
import standin.selectStandIn
import standin.startLoginHost
import stubs.server.FleetServer
import trips.TripList
import java.util.Date

/**
 * The legacy rental-car trips, against the stand-in: a day's driving reported (MJRentalReportTripActivity), and a
 * listed trip's details saved and deleted (RentalVehicleDetailTripActivity). Nothing starts these screens; they are
 * started as an Intent would start them, the details with the month's trips as the list hands them on (AppState).
 */
@RunWith(RobolectricTestRunner::class)
class RentalTripsLegacyTest {

    /**
     * Assigned by start() in each test; tearDown expects every test to have called it.
     */
    private lateinit var server: FleetServer

    @After
    fun tearDown() = server.stop()

    /** The stand-in with two rental trips of the user (the second attested); [edit] changes its data. */
    private fun start(edit: (JSONObject) -> Unit = {}) {
        // The program's calls keep the login host's port (443): the stand-in answers there.
        server = startLoginHost(legacyData { data ->
            data.getJSONObject("calls").put("RentalCar.asmx/GetTrips", "@Trip")
            // Trip 901 is a work trip (type 1) with an intention that is still open (ApprovedState
            // 0), and trip 902 is a private trip (type 0) already attested (ApprovedState 1). The
            // calls entry points GetTrips at these records.
            data.getJSONObject("records").put("Trip", JSONArray()
                .put(JSONObject().put("TripId", 901).put("StartTime", "/Date(1773446400000)/").put("TripDistanceKm", 42.4)
                    .put("TripType", 1).put("Intention", "Client visit").put("ApprovedState", 0))
                .put(JSONObject().put("TripId", 902).put("StartTime", "/Date(1773532800000)/").put("TripDistanceKm", 15.0)
                    .put("TripType", 0).put("Intention", "").put("ApprovedState", 1)))
            // Runs after the defaults are put in, so a test can replace any call's answer, as the
            // refused-save test does for UpdateTrip.
            edit(data)
        })
        selectStandIn(server, "UC-1001")
    }

    /**
     * Keeps the recorded requests to one RentalCar method and parses each body from its first
     * brace, so every matched request is expected to carry a JSON object after its leading text.
     */
    private fun sent(method: String) = server.requests().filter { it.contains("/RentalCar.asmx/$method") }
        .map { JSONObject(it.substring(it.indexOf('{'))) }

    @Test
    fun reportedDayIsRegisteredAsAWorkAndAPrivateTrip() {
        start()
        val form = Robolectric.buildActivity(MJRentalReportTripActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MJRentalReportTripActivity::class.java)).setup().get()
        // Tapping the date field opens a DatePickerDialog; idleUntil waits until that dialog is
        // the latest one shown.
        form.findViewById<View>(R.id.dateEditText).performClick()
        val picker = idleUntil { ShadowDialog.getLatestDialog() as? DatePickerDialog }
        // DatePicker months are zero-based, so 2 is the third month, which is why the sent time is
        // checked with "-03-".
        picker.updateDate(2026, 2, 14)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The field shows the form's stored trip date in the device's short date format, which
        // proves the picked date reached the model.
        assertEquals(android.text.format.DateFormat.getDateFormat(form).format(form.trip.date), form.findViewById<EditText>(R.id.dateEditText).text.toString())
        form.findViewById<EditText>(R.id.workLengthEditText).setText("120")
        form.findViewById<EditText>(R.id.privateLengthEditText).setText("20")
        form.findViewById<EditText>(R.id.intentionEditText).setText("Customer meeting")
        form.findViewById<View>(R.id.saveButton).performClick()

        // The form finishes only after the save succeeds, so waiting for isFinishing also waits
        // for the server calls.
        idleUntil { form.isFinishing.takeIf { it } }
        val created = sent("CreateTrip")
        // One day's report becomes two trips: the work length and the private length, each sent
        // with its own CreateTrip call.
        assertEquals(2, created.size)
        // The work trip comes first, with type 1, its length as the distance, and the intention
        // typed in.
        assertEquals(listOf(1, 120.0, "Customer meeting"), created[0].let { listOf(it.getInt("type"), it.getDouble("distance"), it.getString("intention")) })
        // The prefix accepts any day from 10 to 19, so a one-day shift from time-zone conversion
        // still passes.
        assertTrue(created[0].getString("time").startsWith("2026-03-1"))
        // The private trip, with type 0 and the 20 km, is sent second.
        assertEquals(listOf(0, 20.0), created[1].let { listOf(it.getInt("type"), it.getDouble("distance")) })
    }

    /** The trip details of the month's trips as the stand-in lists them (RentalCar.asmx/GetTrips), on the first. */
    private fun openFirstTrip(): RentalVehicleDetailTripActivity {
        // Asks for every trip from the epoch up to now and waits for the result, then wraps the
        // list so it can be handed to the screen.
        val trips = TripList(KoinJavaComponent.get<RentalCarApi>(RentalCarApi::class.java).listCars(Date(0), Date()).blockingGet())
        AppState.setMeldeLorList(trips)
        // The detail screen shows the selected trip and moves within the stored list, so both are
        // set before it is built.
        AppState.setSelectedMeldeLor(trips.trips[0])
        return Robolectric.buildActivity(RentalVehicleDetailTripActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), RentalVehicleDetailTripActivity::class.java)).setup().get()
    }

    @Test
    fun tripDetailsSaveLengthTypeAndIntention() {
        start()
        val details = openFirstTrip()
        // The stored 42.4 km shows as "42", so the length field drops the decimals.
        assertEquals("42", details.findViewById<EditText>(R.id.lengthEditText).text.toString())
        assertEquals("Client visit", details.findViewById<EditText>(R.id.intentionEditText).text.toString())
        // Type 1 selects the work radio button.
        assertEquals(R.id.workRadioButton, details.findViewById<RadioGroup>(R.id.tripTypeRadioGroup).checkedRadioButtonId)

        details.findViewById<EditText>(R.id.lengthEditText).setText("50")
        details.findViewById<RadioGroup>(R.id.tripTypeRadioGroup).check(R.id.privateRadioButton)
        details.findViewById<View>(R.id.saveButton).performClick()

        idleUntil { details.isFinishing.takeIf { it } }
        // Exactly one UpdateTrip is expected for one save.
        val update = sent("UpdateTrip").single()
        // The intention was not edited, yet it is sent again with the new length and the private
        // type (0).
        assertEquals(listOf(901, 0, 50.0, "Client visit"),
            listOf(update.getInt("tripId"), update.getInt("type"), update.getDouble("distance"), update.getString("intention")))
        // After a successful save, the selected trip in AppState carries the new length.
        assertEquals(50.0, AppState.getSelectedMeldeLor().length, 0.0)
    }

    @Test
    fun tripDetailsDeleteTheTrip() {
        start()
        val details = openFirstTrip()
        details.findViewById<View>(R.id.deleteButton).performClick()

        idleUntil { details.isFinishing.takeIf { it } }
        assertEquals(901, sent("DeleteTrip").single().getInt("tripId"))
    }

    @Test
    fun refusedSaveKeepsTheScreenAndTheTrip() {
        // UpdateTrip answers false, which the screen treats as a refused save.
        start { it.getJSONObject("calls").put("RentalCar.asmx/UpdateTrip", false) }
        val details = openFirstTrip()
        details.findViewById<EditText>(R.id.lengthEditText).setText("50")
        details.findViewById<View>(R.id.saveButton).performClick()

        // Waits until any toast has been shown, since no finish follows a failed save.
        idleUntil { ShadowToast.getTextOfLatestToast() }
        assertEquals(details.getString(R.string.savingTripFailed), ShadowToast.getTextOfLatestToast())
        assertFalse(details.isFinishing)
        // A refused save leaves AppState's trip at its loaded 42.4 km, not the 50 that was typed.
        assertEquals(42.4, AppState.getSelectedMeldeLor().length, 0.0)
    }

    @Test
    fun nextTripAttestedIsReadOnlyAndLastInTheList() {
        start()
        val details = openFirstTrip()
        // The first trip in the list has no previous one, so the up button starts disabled.
        assertFalse(details.findViewById<View>(R.id.upButton).isEnabled)
        // Moving down loads trip 902 into the same screen without starting a new activity.
        details.findViewById<View>(R.id.downButton).performClick()

        // The 15.0 km trip shows as "15", and type 0 selects the private button.
        assertEquals("15", details.findViewById<EditText>(R.id.lengthEditText).text.toString())
        assertEquals(R.id.privateRadioButton, details.findViewById<RadioGroup>(R.id.tripTypeRadioGroup).checkedRadioButtonId)
        // An attested trip (ApprovedState 1) hides both save and delete, so it can't be changed.
        assertEquals(View.GONE, details.findViewById<View>(R.id.saveButton).visibility)
        assertEquals(View.GONE, details.findViewById<View>(R.id.deleteButton).visibility)
        // 902 is the last of the two trips, so down turns off and up turns on.
        assertFalse(details.findViewById<View>(R.id.downButton).isEnabled)
        assertTrue(details.findViewById<View>(R.id.upButton).isEnabled)
    }
}
