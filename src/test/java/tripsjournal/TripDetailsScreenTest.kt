/*
 * Checks the manage-journal trip details activity end to end on a work trip. After the screen
 * bindings are added, the activity is built from an intent carrying the trip. The test then
 * touches the type switch and presses save. The assertions cover the action bar title, the type
 * label before and after the touch, the UpdateTrips request, and the result code and trip handed
 * back when the screen finishes.
 */
package tripsjournal

import android.app.Application
import android.content.Intent
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.fleet2.UsageType
import app.journal.entity.Trip
import app.json.GsonFactory
import app.tripdetails.TripDetailsInputDataContainer
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.managejournalmodule.tripdetails.ManageJournalTripDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.idleUntil
import standin.touch
import tripdetails.TripDetailsNavigator

/**
 * On the screen (manage journal's vehicle trip details): the trip opens under its vehicle's name with its
 * sections; a tap on the trip type switch makes the work trip private, and saving sends it to the server and
 * finishes the screen with the updated trip.
 */
@RunWith(RobolectricTestRunner::class)
class TripDetailsScreenTest {
    private val server = JournalBackend.start()

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    @Test
    fun aTripsTypeSwitchedOnItsScreenIsSavedAndHandedBack() {
        // Loaded before the activity is built, so the dialog, styling and partner bindings the
        // screen needs are present.
        loadKoinModules(JournalBackend.screens(server))
        val trip = GsonFactory().create().fromJson(
            """{"TripId":9001,"MachineId":1,"MachineName":"Truck 1","StartTime":"/Date(1735718400000)/",
               "EndTime":"/Date(1735722000000)/","TripType":1,"TripState":0,"Intention":""}""", Trip::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication() as Application, ManageJournalTripDetailsActivity::class.java)
        // The same trip goes in as the selected trip and as the one-element trip list.
        TripDetailsNavigator.putTripDetailsInIntent(intent, TripDetailsInputDataContainer(null, trip, false, mutableListOf(trip)))
        val activity = Robolectric.buildActivity(ManageJournalTripDetailsActivity::class.java, intent).setup().get()

        // Looked up through idleUntil, so the test proceeds only once the type button is present.
        val typeButton = idleUntil(10) { activity.findViewById<Button?>(ViewIds.tripTypeButton) }
        assertEquals("Truck 1", (activity as AppCompatActivity).supportActionBar?.title)
        assertEquals("Work", typeButton.text.toString())
        // The touch goes to the switch's touch area, not the button, and the label must change at
        // once without idling.
        touch(activity.findViewById(ViewIds.tripTypeTouchArea))
        assertEquals("Private", typeButton.text.toString())

        activity.findViewById<Button>(ViewIds.save_button).performClick()
        JournalBackend.await { activity.isFinishing }
        // The request must hold the trip id and tripType 0, the value sent once Work has become
        // Private.
        assertTrue(server.requests().any { it.contains("Trips.asmx/UpdateTrips") && it.contains("9001") && it.contains("\"tripType\":0") })
        assertEquals(1001, shadowOf(activity).resultCode)
        // The trip handed back must carry privateType, so the change is applied to the returned
        // trip as well as sent to the server.
        assertEquals(UsageType.privateType, TripDetailsNavigator.getTripFromIntent(shadowOf(activity).resultIntent)!!.tripType)
    }
}
