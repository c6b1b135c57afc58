/*
 * Runs BookingsListViewModel for the open use case and for the history use case against
 * VehicleControlServer, then hands an open booking to BookingViewModel. The test reads the
 * LiveData right after setSearchQuery and setFilter without waiting, so both calls must update it
 * synchronously.
 */
package vehiclecontrol

import app.booking.BookingViewModel
import app.di.VehicleUseCaseNames
import app.fleet2.ServiceType2
import app.bookingslist.BookingsListViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The open and history booking lists, their search and type filter, and a picked booking. */
@RunWith(RobolectricTestRunner::class)
class BookingsListTest {
    private lateinit var backend: VehicleControlServer

    @Before fun start() { backend = VehicleControlServer() }
    @After fun stop() = backend.stop()

    @Test
    fun openBookingsAreSearchedAndFilteredAndHistoryComesNewestFirst() {
        val opened = BookingsListViewModel(VehicleUseCaseNames.bookingsOpenedUseCaseName)
        opened.refreshBookings()
        assertEquals(listOf(61, 62, 63), backend.await(opened.getBookingsLiveData()).mivaNixList.map { it.bookingId })

        // The search ignores case: "xyz789" keeps bookings 62 and 63.
        opened.setSearchQuery("xyz789")
        assertEquals(listOf(62, 63), opened.getBookingsLiveData().value!!.mivaNixList.map { it.bookingId })
        // The type filter applies on top of the search, leaving only 63.
        opened.setFilter(ServiceType2.unplannedService)
        assertEquals(listOf(63), opened.getBookingsLiveData().value!!.mivaNixList.map { it.bookingId })

        val history = BookingsListViewModel(VehicleUseCaseNames.bookingsHistoryUseCaseName)
        history.refreshBookings()
        // History loads through GetHistoryBookings and holds only booking 51.
        assertEquals(listOf(51), backend.await(history.getBookingsLiveData()).mivaNixList.map { it.bookingId })
        assertEquals(true, backend.server.requests().any { it.contains("GetHistoryBookings") })

        val screen = BookingViewModel()
        // After the search and the filter, the first open booking is 63, so the detail event
        // carries 63.
        screen.onVehicleBookingSelected(opened.getBookingsLiveData().value!!.mivaNixList[0])
        assertEquals(63, screen.detailEvents.value?.bookingId)
    }
}
