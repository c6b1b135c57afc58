/*
 * Drives the split flow through two activities. Trip details is built with the trip in its intent,
 * and its split button starts the split activity for a result; that intent is then used to build
 * the split activity. Once the route has loaded and the action button is enabled, the types are
 * swapped and the split is sent. The test then feeds the split activity's result into trip details
 * itself with receiveResult and checks how that screen finishes.
 */
package tripsjournal

import android.app.Application
import android.content.Intent
import android.widget.Button
import app.tripsplit.TripSplitContract
import app.tripdetails.TripDetailsInputDataContainer
import app.journal.entity.Trip
import app.json.GsonFactory
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.evvitor.EvviTorActivity
import com.tortevio.unified.mvvm.managejournalmodule.tripdetails.ManageJournalTripDetailsActivity
import com.tortevio.vallevel.R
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
import tripdetails.TripDetailsNavigator

/**
 * Opened from a work trip's details (manage journal): the split screen loads the route, offers work before
 * the split and private after it; swapped, the split is sent to the server with a private first part and a work
 * second part, the screen finishes handing the trip back, and trip details finishes with the trip gone.
 */
@RunWith(RobolectricTestRunner::class)
class SplitTripTest {
    /**
     * Initialized per test instance; stop ends Koin and the server afterwards.
     */
    private val server = JournalBackend.start()

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    @Test
    fun aWorkTripIsSplitWithItsTypesSwapped() {
        // Loaded before either activity is built, because these bindings exist only in screens,
        // not in start.
        loadKoinModules(JournalBackend.screens(server))
        val trip = GsonFactory().create().fromJson(
            """{"TripId":9001,"MachineId":1,"MachineName":"Truck 1","StartTime":"/Date(1735718400000)/",
               "EndTime":"/Date(1735722000000)/","TripType":1,"TripState":0,"IsTripTypeChangeAllowed":true}""", Trip::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication() as Application, ManageJournalTripDetailsActivity::class.java)
        // The same trip goes in as the selected trip and as the one-element trip list.
        TripDetailsNavigator.putTripDetailsInIntent(intent, TripDetailsInputDataContainer(null, trip, false, mutableListOf(trip)))
        val details = Robolectric.buildActivity(ManageJournalTripDetailsActivity::class.java, intent).setup().get()
        idleUntil(10) { details.findViewById<Button?>(R.id.split_trip_button) }.performClick()
        // The split screen is started for a result, so its intent is read from the shadow's next
        // started-for-result entry.
        val opened = idleUntil(10) { shadowOf(details).nextStartedActivityForResult }.intent
        assertEquals(EvviTorActivity::class.java.name, opened.component!!.className)
        val activity = Robolectric.buildActivity(EvviTorActivity::class.java, opened).setup().get()

        val split = activity.findViewById<Button>(ViewIds.actionButton)
        // Waits for the action button to become enabled; the route request is checked only
        // afterwards.
        JournalBackend.await { split.isEnabled }
        assertTrue(server.requests().any { it.contains("Trips.asmx/GetTripPositions") && it.contains("\"tripId\":9001") })
        val before = activity.findViewById<Button>(ViewIds.firstTypeButton)
        val after = activity.findViewById<Button>(ViewIds.secondTypeButton)
        // Before the swap, the first part keeps the trip's Work type and the second part is
        // Private.
        assertEquals("Work" to "Private", before.text.toString() to after.text.toString())

        activity.findViewById<Button>(ViewIds.swapTypesButton).performClick()
        assertEquals("Private" to "Work", before.text.toString() to after.text.toString())
        split.performClick()
        JournalBackend.await { activity.isFinishing }
        assertTrue(server.requests().any {
            // After the swap, Private first must go out as firstPartTripType 0 and Work second as
            // secondPartTripType 1.
            it.contains("Trips.asmx/EvviTor") && it.contains("\"tripId\":9001") &&
                it.contains("\"firstPartTripType\":0") && it.contains("\"secondPartTripType\":1")
        })
        assertEquals(1, shadowOf(activity).resultCode)
        assertEquals(9001, TripSplitContract.getTrip(shadowOf(activity).resultIntent)!!.tripId)
        // Trip details, told of the split, finishes too: the trip it showed is gone (RESULT_DELETED).
        shadowOf(details).receiveResult(opened, 1, shadowOf(activity).resultIntent)
        // Trip details must finish on receiving that result, without any further step.
        assertTrue(details.isFinishing)
        assertEquals(1002, shadowOf(details).resultCode)
    }
}
