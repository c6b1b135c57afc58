package tripsjournal

import android.app.Application
import android.content.Intent
import android.widget.Button
import app.evvitor.EvviTorContract
import app.evvitor.EvviTorInputDataContainer
import app.journal.entity.Trip
import app.json.GsonFactory
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.evvitor.EvviTorActivity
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

/**
 * K7: a work trip opened in the split screen loads its route, offers work before the split and private after
 * it; swapped, the split is sent to the server with a private first part and a work second part, and the
 * screen finishes handing the trip back.
 */
@RunWith(RobolectricTestRunner::class)
class SplitTripTest {
    private val server = JournalBackend.start()

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    @Test
    fun aWorkTripIsSplitWithItsTypesSwapped() {
        loadKoinModules(JournalBackend.screens(server))
        val trip = GsonFactory().create().fromJson(
            """{"TripId":9001,"MachineId":1,"MachineName":"Truck 1","StartTime":"/Date(1735718400000)/",
               "EndTime":"/Date(1735722000000)/","TripType":1,"TripState":0,"IsTripTypeChangeAllowed":true}""", Trip::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication() as Application, EvviTorActivity::class.java)
        EvviTorContract.putInputData(intent, EvviTorInputDataContainer(1, trip))
        val activity = Robolectric.buildActivity(EvviTorActivity::class.java, intent).setup().get()

        val split = activity.findViewById<Button>(ViewIds.actionButton)
        JournalBackend.await { split.isEnabled }
        assertTrue(server.requests().any { it.contains("Trips.asmx/GetTripPositions") && it.contains("\"tripId\":9001") })
        val before = activity.findViewById<Button>(ViewIds.firstTypeButton)
        val after = activity.findViewById<Button>(ViewIds.secondTypeButton)
        assertEquals("Work" to "Private", before.text.toString() to after.text.toString())

        activity.findViewById<Button>(ViewIds.swapTypesButton).performClick()
        assertEquals("Private" to "Work", before.text.toString() to after.text.toString())
        split.performClick()
        JournalBackend.await { activity.isFinishing }
        assertTrue(server.requests().any {
            it.contains("Trips.asmx/EvviTor") && it.contains("\"tripId\":9001") &&
                it.contains("\"firstPartTripType\":0") && it.contains("\"secondPartTripType\":1")
        })
        assertEquals(1, shadowOf(activity).resultCode)
        assertEquals(9001, EvviTorContract.getTrip(shadowOf(activity).resultIntent)!!.tripId)
    }
}
