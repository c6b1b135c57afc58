/*
 * Loads VehicleControlViewModel's overview from GetVehicleControlOverview and checks its three
 * rows in order (booking, service, inspection), with their warning levels and the booking row's
 * warning lines. dispatchItemAction then routes a tapped row's payload: the service row goes to
 * serviceEvent and the booking row to bookingEvent.
 */
package vehiclecontrol

import app.fleet2.BookingStatus
import app.fleet2.ServiceType2
import app.machines3.ReminderType
import app.machines3.VisitType
import app.vehiclecontrol.VehicleControlViewModel
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The overview's three rows (booking, service, inspection) from GetVehicleControlOverview. */
@RunWith(RobolectricTestRunner::class)
class OverviewTest {
    private lateinit var backend: VehicleControlServer

    @Before fun start() { backend = VehicleControlServer() }
    @After fun stop() = backend.stop()

    @Test
    fun refreshShowsBookingServiceAndInspectionRowsAndATapCarriesItsPayload() {
        val vm = VehicleControlViewModel()
        vm.refresh()
        val rows = backend.await(vm.overviewItems)

        assertEquals(listOf(VisitType.booking, VisitType.service, VisitType.inspection), rows.map { it.type })
        val booking = rows[0]
        assertEquals(ReminderType.warning, booking.warningType)
        // The booking row has one warning for planned services and one for inspections, and both
        // use the overdue colour.
        assertEquals(listOf(ServiceType2.plannedService, ServiceType2.inspection), booking.warningsList.map { it.anObject })
        assertTrue(booking.warningsList.all { it.warningTextColor == R.color.vehicle_control_overdue_color })
        assertTrue(booking.warningsList[0].warningText.startsWith("2 "))
        assertEquals(ReminderType.warning, rows[1].warningType)
        assertEquals(ReminderType.upcoming, rows[2].warningType)
        // The overview request carries the session's user code, UC-1001.
        assertTrue(backend.server.requests().any { it.contains("GetVehicleControlOverview") && it.contains("UC-1001") })

        // The payload passed in is posted back as it was given.
        vm.dispatchItemAction(VisitType.service, BookingStatus.overdue)
        assertEquals(BookingStatus.overdue, vm.serviceEvent.value)
        vm.dispatchItemAction(VisitType.booking, ServiceType2.inspection)
        assertEquals(ServiceType2.inspection, vm.bookingEvent.value)
    }
}
