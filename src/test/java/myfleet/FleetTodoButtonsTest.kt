/*
 * Seeds the login host's records with two to-dos of different types and opens My fleet from the
 * main menu. It then checks the buttons in order: the booking tap must start EldaLorActivity
 * first, and only then does the skip tap have to produce a ResolveToDo request. The server belongs
 * to one test instance and is stopped after it.
 */
package myfleet

import app.fleet2.MenuItem2
import com.google.gson.JsonParser
import com.tortevio.unified.mvvm.vehiclecontrolmodule.eldalor.EldaLorActivity
import installation.startLoginHostWith
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.idleUntil
import standin.openFromMainMenu
import standin.tap

/**
 * From the start: a to-do's buttons do what they say: "Book service" opens the service booking (EldaLor), and
 * "Skip" on a service set-up to-do counts down on its ticker, then resolves the to-do as skipped (ResolveToDo).
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class FleetTodoButtonsTest {
    private val server = startLoginHostWith("") { data -> data.getAsJsonObject("records").add("ToDo", JsonParser.parseString("""[
        {"Machine":{"MachineId":1,"MachineDescription":"Truck 1","RegistrationNumber":"ABC123"},"Type":23,"Categories":[],
         "Date":"/Date(1735725600000)/","Title":"Service needed","Message":"Truck 1 needs a service","SubTodos":[]},
        {"Machine":{"MachineId":2,"MachineDescription":"Van 2","RegistrationNumber":"XYZ789"},"Type":11,"Categories":[],
         "Date":"/Date(1735729200000)/","Title":"No service plan","Message":"Van 2 has no service plan","SubTodos":[]}]""")) }

    @After fun stop() = server.stop()

    @Test
    fun bookServiceOpensTheBookingAndSkipCountsDownThenResolves() {
        val tabs = openFromMainMenu(MenuItem2.valraLio)
        tap(tabs, "Book service")
        assertEquals(EldaLorActivity::class.java.name, shadowOf(tabs).nextStartedActivityForResult.intent.component!!.className)

        tap(tabs, "Skip")
        // idleUntil keeps the looper running through the skip's countdown until the first
        // ResolveToDo request appears in the server's log, and it returns that request's text.
        val resolve = idleUntil { server.requests().firstOrNull { it.contains(".asmx/ResolveToDo ") } }
        // Passing the request as the message shows the whole body when one part is missing.
        assertTrue(resolve, resolve.contains("\"toDoType\":11") && resolve.contains("\"resolutionType\":2") && resolve.contains("\"machineId\":2"))
    }
}
