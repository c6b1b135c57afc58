package vehiclecontrol

import android.app.Activity
import android.view.View
import app.fleet2.MenuItem2
import app.i18n.normalize
import com.tortevio.unified.ViewIds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.follow
import standin.idleUntil
import standin.openFromMainMenu
import standin.startLoginHost
import standin.tap
import standin.texts
import standin.touch
import workorder.editTexts
import workorder.rowOf
import workorder.shows

/**
 * From the program's start: the overview's service (inspection) row opens its list, a vehicle's
 * row its details, whose Book item opens the booking form; the user types the form, picks themself in the users list
 * ("Set myself (Dana Driver)") and books. The form comes back from the list with what was typed and the picked user,
 * and the booking is sent; the overview's booking row then lists it.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class BookFromStartTest {
    private val server = startLoginHost()

    @After fun stop() = server.stop()

    /** The overview's [row] (on [tab]), the list's vehicle [registration], its details ([shown]) and their Book item: the form. */
    private fun bookingForm(row: String, registration: String, shown: String, tab: Activity = openFromMainMenu(MenuItem2.vehicleControl)): Activity {
        tap(tab, normalize(row))
        val screen = follow(tab)
        tap(screen, registration)
        shows(screen, shown)
        // The details' Book item (its id in the details' menu).
        shadowOf(screen).clickMenuItem(200)
        return screen
    }

    /** Types [text] into the form's field labelled [label]. */
    private fun type(form: Activity, label: String, text: String) =
        editTexts(rowOf(shows(form, normalize(label)))).single().run { requestFocus(); setText(text) }

    /** Picks the signed-in user in the users list that the row [label] opens; back on the form. */
    private fun pickMyself(form: Activity, label: String) {
        tap(form, normalize(label))
        tap(form, "${normalize("maintenance_set_myself")} (Dana Driver)")
        shows(form, normalize(label))
        shows(form, "Dana Driver")
    }

    /** The form's book button; what [method] sent (or what the form shows, when nothing is sent). */
    private fun book(form: Activity, method: String): String {
        form.findViewById<View>(ViewIds.actionButton).performClick()
        return runCatching { idleUntil { server.requests().firstOrNull { it.contains("VehicleControl.asmx/$method ") } } }
            .getOrElse { throw AssertionError("no $method: ${texts(form.window.decorView)}", it) }
    }

    @Test
    fun aServiceIsBookedForTheUserWhoSetsThemselfAndShowsInTheBookings() {
        val tab = openFromMainMenu(MenuItem2.vehicleControl)
        val form = bookingForm("service", "ABC123", "Truck 1 - ABC123", tab)
        type(form, "maintenance_workshop_name", "Harbour garage")
        type(form, "notes", "Brakes squeak")
        pickMyself(form, "maintenance_assigned_user_for_service_description")
        val booked = book(form, "BookService")
        assertTrue(booked, listOf("\"machineId\":1", "\"workshopName\":\"Harbour garage\"", "\"assignedUserId\":501", "Brakes squeak")
            .all { it in booked })
        // The overview's booking row lists the bookings: Truck 1's booking of the data and the one just made.
        tap(tab, normalize("booking"))
        val bookings = follow(tab)
        idleUntil { texts(bookings.window.decorView).count { it == "ABC123" }.takeIf { it == 2 } }
    }

    @Test
    fun plannedServiceCheckedWhileOneIsBookedUpdatesThatBooking() {
        val tab = openFromMainMenu(MenuItem2.vehicleControl)
        for (round in 1..2) {
            val form = bookingForm("service", "ABC123", "Truck 1 - ABC123", tab)
            // The second time, ticking planned service shows the planned booking of the first, to update.
            touch(shows(form, normalize("maintenance_service_schedule_next")))
            type(form, "maintenance_workshop_name", "Harbour garage")
            type(form, "notes", "Planned service")
            pickMyself(form, "maintenance_assigned_user_for_service_description")
            touch(form.findViewById(ViewIds.actionButton))
            idleUntil { server.requests().count { it.contains("VehicleControl.asmx/BookService ") }.takeIf { it == round } }
        }
        // Truck 1's booking of the data and the planned one, booked once and then updated.
        tap(tab, normalize("booking"))
        val bookings = follow(tab)
        assertEquals(2, idleUntil { texts(bookings.window.decorView).count { it == "ABC123" }.takeIf { it > 0 } })
    }

    @Test
    fun anInspectionIsBookedAtTheTypedAddressForTheUserWhoSetsThemself() {
        val form = bookingForm("inspection", "XYZ789", "Van 2 - XYZ789")
        type(form, "maintenance_inspection_address", "Test centre")
        pickMyself(form, "maintenance_assigned_user_for_inspection_description")
        val booked = book(form, "BookInspection")
        assertTrue(booked, listOf("\"machineId\":2", "\"address\":\"Test centre\"", "\"assignedUserId\":501").all { it in booked })
    }
}
