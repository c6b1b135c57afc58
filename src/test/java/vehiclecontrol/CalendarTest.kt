package vehiclecontrol

import app.bookings.BookingsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The booking calendar's day markers and the list of a picked day. */
@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    private lateinit var backend: VehicleControlServer

    @Before fun start() { backend = VehicleControlServer() }
    @After fun stop() = backend.stop()

    @Test
    fun aMonthGetsColouredDaysAndAPickedDayListsItsBookings() {
        val ok = 1; val upcoming = 2; val overdue = 3
        val vm = BookingsViewModel()
        // Months count from 0, as the calendar widget's CalendarDay gives them: 11 is December.
        vm.setPriceParams(ok, upcoming, overdue)
        vm.setSelectedDate(2026, 11, 18)
        vm.updateRange(2026, 11, 1)

        val days = backend.await(vm.priceQuotes)
        // Dec 18: an upcoming service and an inspection that needs a report; Dec 10: an ok booking.
        assertEquals(listOf(listOf(overdue, upcoming), listOf(ok)), days.map { it.colorIdsList })
        val picked = backend.await(vm.bookings)
        assertEquals(listOf(61, 62), picked.map { it.bookingId })

        vm.onBookingClicked(picked[0])
        assertEquals(61, vm.openDetails.value?.bookingId)
        vm.onBookingClicked(picked[1])
        assertEquals("XYZ789", vm.navigateToBooking.value?.vehicleControlVehicle?.registrationNumber)

        vm.setSelectedDate(2026, 11, 11)
        assertEquals(true, vm.empty.value)
    }
}
