/*
 * Builds the back end with one GetRefueling answer that refers to the first Refueling record. It
 * starts the refuelling screen with the intent the navigation helper produces, then checks both
 * what the screen shows and what request it sent.
 */
package myfleet

import android.view.View
import app.myfleetnavigation.MyFleetNavigation
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.myfleetmodule.incorrectrefueling.IncorrectRefuelingActivity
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

/** The refuelling of an "incorrect refuelling" to-do is read from the server; "got it" ends the review with 204. */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class IncorrectRefuelingTest {
    private val backend = fleetBackend(""""Refueling.asmx/GetRefueling":"@Refueling[0]"""",
        """"Refueling":[{"RefuelingId":7001,"MachineId":1,"Date":"/Date(1735729200000)/","Liters":80,"LastFuelFill":80,
        "Machine":{"MachineId":1,"MachineDescription":"Truck 1","RegistrationNumber":"ABC123","FuelTankVolume":60},
        "Driver":{"Name":"Dana Driver"}}]""")

    @After fun stop() = backend.stop()

    @Test
    fun theRefuelingIsShownAndGotItFinishes() {
        // The intent is captured from a host fragment and passed to buildActivity, so the screen
        // gets exactly the extras the helper sets for id 7001.
        val opened = openedFrom { activity, list -> MyFleetNavigation.startIncorrectRefuelingForResult(activity, list, 7001) }
        val screen = Robolectric.buildActivity(IncorrectRefuelingActivity::class.java, opened).setup().get()
        // The driver's name appears only once GetRefueling has answered, so the other texts are
        // read after it.
        backend.await { "Dana Driver" in texts(screen.window.decorView) }
        val shown = texts(screen.window.decorView)
        // The expected texts come from the record: machine description with registration, the tank
        // volume 60, and 80 litres.
        assertTrue(shown.toString(), shown.containsAll(listOf("Truck 1, ABC123", "60", "01/01/2025, 11:00", "80")))
        // The request body carries the id that was given to the helper.
        assertTrue(backend.sent("GetRefueling").contains("\"refuelingId\":7001"))

        screen.findViewById<View>(ViewIds.actionButton).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(204, shadowOf(screen).resultCode)
    }
}
