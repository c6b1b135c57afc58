/*
 * Tests the trips TripsViewModel, taken from Koin with the myTrips filter and telbeNo owner,
 * against a server selected before each test and stopped after it. Each test selects the month
 * report, calls onResume to load it and polls until tripsGroups is filled. It then acts on trip
 * 9001 and checks the trip object, which changes in place, together with the requests the server
 * recorded.
 */
package mycar

import standin.idleUntil
import app.di.DriverTripFilter
import app.di.TripOwner
import app.driver.trips.DriverTripsListInputDataContainer
import app.driver.trips.TripsViewModel
import app.fleet2.ApprovalState2
import app.fleet2.UsageType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import stubs.server.FleetServer
import java.util.Date

/**
 * Rules under my car's trips (the jobs run from the start in MyCarStartTest and MyCarQuickActionsTest): a trip set to
 * private through the program's TripsViewModel (TripsViewModelFactory in KoinRegistry) is approved and sent.
 */
@RunWith(RobolectricTestRunner::class)
class DriverTripsTest {
    private lateinit var server: FleetServer
    private val january = Date(1735689600000) // 2025-01-01 00:00 UTC

    @Before
    fun start() {
        // A fresh server is selected for every test and stopped in stop().
        server = MyCarServer.selected()
    }

    @After
    fun stop() = server.stop()

    private fun myTrips(): TripsViewModel =
        GlobalContext.get().get { parametersOf(DriverTripFilter.myTrips, TripOwner.telbeNo) }

    private fun until(done: () -> Boolean) {
        // idleUntil stops on a non-null value; takeIf maps false to null, so idling goes on until
        // done() holds.
        idleUntil { done().takeIf { it } }
    }

    @Test
    fun aTripSetToPrivateAndApprovedIsSentAndChangedOnSuccess() {
        val viewModel = myTrips()
        viewModel.selectMonthReport(DriverTripsListInputDataContainer(null, january))
        viewModel.onResume()
        until { viewModel.tripsGroups.value?.isNotEmpty() == true }
        // The month must form exactly one group, and trip 9001 must appear once among its
        // sub-items, or single throws.
        val trip = viewModel.tripsGroups.value!!.single().groups.flatMap { it.subItems }.single { it.tripId == 9001 }

        viewModel.editTripAction(trip, UsageType.privateType)
        until { trip.approvedState == ApprovalState2.approved }
        assertEquals(UsageType.privateType, trip.tripType)
        // Exactly one UpdateTrips request, whose body carries the private type's value and
        // approvedState true.
        val update = server.requests().single { it.contains("UpdateTrips") }
        assertTrue(update, update.contains("\"tripType\":${UsageType.privateType.value}") && update.contains("\"approvedState\":true"))
    }

    @Test
    fun changingAWorkTripsTypeMakesItPrivate() {
        val viewModel = myTrips()
        viewModel.selectMonthReport(DriverTripsListInputDataContainer(null, january))
        viewModel.onResume()
        until { viewModel.tripsGroups.value?.isNotEmpty() == true }
        val trip = viewModel.tripsGroups.value!!.single().groups.flatMap { it.subItems }.single { it.tripId == 9001 }

        viewModel.onChangeTripType(trip)
        // Waiting for isUpdating to clear makes sure the change has finished before the type is
        // checked.
        until { !trip.isUpdating }
        assertEquals(UsageType.privateType, trip.tripType)
    }
}
