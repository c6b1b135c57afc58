/*
 * Checks the journal's trips list view model in its two forms, for a vehicle and for a user,
 * against the test server. Each test resolves the view model from the global Koin context with the
 * operation type and owner, initializes it with the owner's record and a period, calls onResume,
 * and then waits for tripItems. Only after that does it read the title, the trip rows, the driver
 * data and the requests the server logged.
 */
package tripsjournal

import app.di.OperationType
import app.di.TripOwner
import app.fleet2.Machine
import app.json.GsonFactory
import app.model3.MachineInfo
import app.trips5.TripsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import java.util.Date

/**
 * The manage-journal trips list of a vehicle and of a user, through the view model the
 * program builds for each (TripJournalViewModelFactory) and the named trip sources it registers.
 */
@RunWith(RobolectricTestRunner::class)
class JournalTripsListTest {
    /**
     * Initialized per test instance, so each test gets its own server and Koin modules; stop tears
     * both down.
     */
    private val server = JournalBackend.start()
    private val january = Date(1735689600000) // 2025-01-01 00:00 UTC
    /**
     * 31 days after january, the end of the period.
     */
    private val february = Date(1738368000000)

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    /**
     * The same view model type serves both owners; parametersOf hands the operation type and the
     * owner to its definition.
     */
    private fun tripsViewModel(owner: TripOwner) =
        GlobalContext.get().get<TripsViewModel> { parametersOf(OperationType.manageJournal, owner) }

    /**
     * Flattens the month groups into their trip rows, so a trip is found wherever it was grouped.
     */
    private fun tripIds(viewModel: TripsViewModel) =
        viewModel.tripItems.value!!.flatMap { it.groups }.flatMap { it.subItems }.map { it.tripId }

    @Test
    fun aVehiclesTripsAreListedByMonthAndItsOnlyRentalDriverOpensDirectly() {
        val viewModel = tripsViewModel(TripOwner.telbeNo)
        val machine = GsonFactory().create().fromJson("""{"MachineId":1,"MachineDescription":"Truck 1"}""", Machine::class.java)
        viewModel.initialize(machine, null, january, february, true, true)
        viewModel.onResume()
        // The list and the request log are read only after the first load has delivered tripItems.
        JournalBackend.await { viewModel.tripItems.value != null }

        assertEquals("Truck 1", viewModel.screenTitle.value)
        assertTrue(tripIds(viewModel).toString(), 9001 in tripIds(viewModel))
        assertTrue(server.requests().any { it.contains("Trips.asmx/GetTripsForMachine") })

        // Truck 1 has a single rental driver, so this selection must go straight to that driver's
        // trips event.
        viewModel.selectDriverForTrips()
        assertEquals("Robin Renter", viewModel.rentalTripsListEvent.value!!.user.name)

        // Takes the first row of the first group; the assertion below expects it to be trip 9001.
        viewModel.selectTrip(viewModel.tripItems.value!![0].groups[0].subItems[0])
        assertEquals(9001, viewModel.tripSelectedEvent.value!!.trip.tripId)
    }

    @Test
    fun aUsersTripsComeFromTheDriversReportsWithTheirRentalCount() {
        val viewModel = tripsViewModel(TripOwner.userTrips)
        val user = MachineInfo().apply { id = 501; name = "Dana Driver" }
        viewModel.initialize(null, user, january, february, true, true)
        viewModel.onResume()
        JournalBackend.await { viewModel.tripItems.value != null }

        assertEquals("Dana Driver", viewModel.screenTitle.value)
        assertTrue(tripIds(viewModel).toString(), 9001 in tripIds(viewModel))
        // A one-element list: the single driver's rental count must equal the number of trips
        // listed.
        assertEquals(listOf(tripIds(viewModel).size), viewModel.filteredDrivers.value!!.map { it.rentalTripsCount })
        // The endpoint and the user id 501 passed to initialize must appear in the same request.
        assertTrue(server.requests().any { it.contains("Trips.asmx/GetTripsForDriver") && it.contains("\"driverId\":501") })
    }
}
