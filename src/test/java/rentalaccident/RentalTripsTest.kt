/*
 * Runs the rental trips list for one driver and month against PartBackend, which answers
 * GetTripsForDriver with a single unlocked trip, 9101. The first test opens the list through
 * RentalTripNavigation from a bare host and fragment, replays the recorded intent, opens the trip,
 * changes its distance, and checks UpdateTrip and the reload that follows. The second test builds
 * the intent directly with putTripsListData, adds a trip from the toolbar, checks CreateTrip and
 * the reload, then leaves with Up and reads the driver back from the result. Both tests count the
 * GetTripsForDriver requests just before saving, so the reload can be told apart from the first
 * load.
 */
package rentalaccident

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.view.ViewGroup
import app.rentaltrip.navigation.RentalTripNavigation
import app.rentaltrip.navigation.RentalTripsListDataContainer
import app.model3.MachineInfo
import app.trips4.TripFilterMode
import com.tortevio.unified.ViewIds
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.rentaltripslist.RentalTripsListActivity
import machinestemp.PartBackend
import standin.texts
import standin.viewWithText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.util.Date

/**
 * The rental trips of a driver for a month (RentalCar.asmx/GetTripsForDriver), opened through
 * RentalTripNavigation as manage journal's rental drivers open it; a tapped trip opens its details, and a changed distance is
 * saved with UpdateTrip before the list comes back; a trip added from the list is created with
 * CreateTrip, and the list hands its driver and month back to the screen that opened it.
 */
@RunWith(RobolectricTestRunner::class)
class RentalTripsTest {
    /**
     * One unlocked trip of 42.5 km and type 1. Its start time gives the date label that both tests
     * wait for.
     */
    private val backend = PartBackend(""""RentalCar.asmx/GetTripsForDriver":"@Trip"""", "{}",
        """"Trip":[{"TripId":9101,"StartTime":"/Date(1736157600000)/","EndTime":"/Date(1736161200000)/","TripDistanceKm":42.5,"TripType":1,
            "Intention":"Client visit","RegistrationNumber":"RNT42","Locked":false}]""")

    @After fun stop() = backend.stop()

    /**
     * An empty fragment added to the host, so that the navigator has a fragment to start from.
     */
    class Opener : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View = FrameLayout(inflater.context)
    }

    /**
     * Flattens a view tree depth first, each parent before its children. A group with children a
     * and b gives [group, a's tree, b's tree].
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun aDriversRentalTripIsListedOpenedAndItsDistanceUpdated() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val opener = Opener()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, opener).commitNow()
        // The container carries the driver id 701, the all filter, the month's date and two flags,
        // all passed as given.
        RentalTripNavigation.openRentalTripsListScreen(host, opener, RentalTripsListDataContainer(
            MachineInfo().apply { id = 701; name = "Robin Renter" }, TripFilterMode.all, Date(1736157600000), true, true))
        // Passing the fragment records the start on the host's shadow as started for result.
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(RentalTripsListActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(RentalTripsListActivity::class.java, intent).setup().get()
        val root = screen.window.decorView
        // Waits for the trip's date label, which appears only after GetTripsForDriver answers.
        backend.await { viewWithText(root, "Rented 06/01/2025") != null }
        // The request carries the driver id from the container.
        assertTrue(backend.sent("GetTripsForDriver").contains("\"driverId\":701"))
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("Rental trips of Robin Renter", "Client visit", "RNT42")))

        // Climbs from the label to the first ancestor that has a click listener, which is the
        // trip's row, and taps it.
        generateSequence(viewWithText(root, "Rented 06/01/2025")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        // The details form is ready once a shown text field holds the trip's 42.5.
        backend.await { views(root).any { it is EditText && it.isShown && it.text.toString() == "42.5" } }
        // single() fails if more than one field shows that value.
        val distance = views(root).filterIsInstance<EditText>().single { it.text.toString() == "42.5" }
        distance.requestFocus()
        distance.setText("50")
        val save = root.findViewById<Button>(ViewIds.secondaryActionButton)
        // After the change, the save button must read "Update" and be enabled.
        assertTrue(save.text.toString(), save.text.toString() == "Update" && save.isEnabled)
        // The count of loads taken before saving, so the later wait can see a new load.
        val loads = backend.server.requests().count { it.contains("GetTripsForDriver") }
        save.performClick()

        backend.await { backend.server.requests().any { it.contains("UpdateTrip") } }
        val sent = backend.sent("UpdateTrip")
        // The body carries the trip id, the new distance as the double 50.0, and the trip's type
        // 1.
        assertTrue(sent, sent.contains("\"tripId\":9101") && sent.contains("\"distance\":50.0") && sent.contains("\"type\":1"))
        // Back on the list, which reloads for the saved trip's month.
        backend.await { backend.server.requests().count { it.contains("GetTripsForDriver") } > loads && viewWithText(root, "Rented 06/01/2025") != null }
    }

    /** The text field of the form row labelled [label]. */
    private fun field(root: View, label: String): EditText =
        generateSequence(viewWithText(root, label)) { it.parent as? View }.firstNotNullOf { row -> views(row).filterIsInstance<EditText>().singleOrNull() }

    @Test
    @Config(qualifiers = "h1600dp") // the add form's seven rows on one screen
    fun aTripAddedForTheMonthIsCreatedAndTheListHandsBackItsMonth() {
        // Builds the list intent directly with putTripsListData, with no host activity.
        val intent = Intent(RuntimeEnvironment.getApplication(), RentalTripsListActivity::class.java)
        RentalTripNavigation.putTripsListData(intent, RentalTripsListDataContainer(
            MachineInfo().apply { id = 701; name = "Robin Renter" }, TripFilterMode.all, Date(1736157600000), true, true))
        val screen = Robolectric.buildActivity(RentalTripsListActivity::class.java, intent).setup().get()
        val root = screen.window.decorView
        backend.await { viewWithText(root, "Rented 06/01/2025") != null }

        // The toolbar's add item opens the add form. The form is ready once its "Registration
        // number" label shows.
        shadowOf(screen).clickMenuItem(R.id.toolbar_button_add)
        backend.await { viewWithText(root, "Registration number") != null }
        val loads = backend.server.requests().count { it.contains("GetTripsForDriver") }
        // Each field is focused before it is typed into, as a user would do.
        field(root, "Distance, km").apply { requestFocus(); setText("12") }
        field(root, "Registration number").apply { requestFocus(); setText("XYZ9") }
        // For a new trip, the save button must read "Add".
        root.findViewById<Button>(ViewIds.secondaryActionButton).apply { assertEquals("Add", text.toString()) }.performClick()

        backend.await { backend.server.requests().any { it.contains("CreateTrip") } }
        val sent = backend.sent("CreateTrip")
        // The typed 12 goes out as 12.0, and type 1 is sent although the test never sets a type.
        assertTrue(sent, sent.contains("\"distance\":12.0") && sent.contains("\"registrationNumber\":\"XYZ9\"") && sent.contains("\"type\":1"))
        // Back on the list, which reloads the month.
        backend.await { backend.server.requests().count { it.contains("GetTripsForDriver") } > loads && viewWithText(root, "Rented 06/01/2025") != null }

        // Up leaves the list, which must hand back result code 2000 and a container whose driver
        // is the one it was opened for.
        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertEquals(2000, shadowOf(screen).resultCode)
        assertEquals("Robin Renter", RentalTripNavigation.getRentalTripsListData(shadowOf(screen).resultIntent)!!.user.name)
    }
}
