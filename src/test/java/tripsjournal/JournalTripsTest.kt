/*
 * Exercises the vehicle journal repository directly, without Koin. Each test starts a fresh server
 * from the fleet data file, builds the repository over a Retrofit TripsService bound to it, asks
 * for one vehicle's journal between january and february, and blocks on the result. The assertions
 * check both the returned journal and which requests reached the server.
 */
package tripsjournal

import app.api2.TripsService
import app.fleet2.Machine
import app.json.GsonFactory
import app.trips.TripsApiGateway
import app.trips4.FleetManagerTripsRepository
import mycar.MyCarServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.FleetServer
import java.nio.file.Path
import java.util.Date

/** The vehicle trips list's data: a vehicle's journal for a period (trips, rental drivers, approval state) from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class JournalTripsTest {
    private lateinit var server: FleetServer
    private lateinit var journal: FleetManagerTripsRepository
    private val january = Date(1735689600000) // 2025-01-01 00:00 UTC
    private val february = Date(1738368000000)

    @Before
    fun start() {
        server = FleetServer.start(Path.of("stubs/server/fleet-data.json"), 0, null)
        // Repository over gateway over the Retrofit service; no other dependency is involved.
        journal = FleetManagerTripsRepository(TripsApiGateway(MyCarServer.retrofit(server).create(TripsService::class.java)))
    }

    @After
    fun stop() = server.stop()

    private fun machine(json: String) = GsonFactory().create().fromJson(json, Machine::class.java)

    @Test
    fun aVehiclesJournalHoldsItsTripsAndRentalDriversAndNoApprovalForAPlainVehicle() {
        // The repository's get operator takes the vehicle, a null second argument and the period,
        // and returns a single result that blockingGet waits for.
        val data = journal[machine("""{"MachineId":1,"MachineDescription":"Truck 1"}"""), null, january, february].blockingGet()
        assertTrue(9001 in data.tripsList.map { it.tripId })
        assertEquals(listOf("Robin Renter"), data.driversList.map { it.name })
        assertFalse(data.approvePeriodState.allowApprove)
        // A vehicle whose JSON has no CarUseType must not trigger an approval-state request.
        assertFalse(server.requests().any { it.contains("GetApprovePeriodState") })
    }

    @Test
    fun aCompanyCarsJournalCarriesTheApprovalStateOfItsStartMonth() {
        val data = journal[machine("""{"MachineId":1,"CarUseType":2}"""), null, january, february].blockingGet()
        assertTrue(data.approvePeriodState.allowApprove)
        // The year and month in the request come from the period start, january.
        assertTrue(server.requests().any { it.contains("GetApprovePeriodState") && it.contains("\"year\":2025") && it.contains("\"month\":1") })
    }

    @Test
    fun noVehicleGivesAnEmptyJournalWithoutAsking() {
        // With no vehicle, the repository answers with an empty journal and the request log stays
        // empty.
        val data = journal[null, null, january, february].blockingGet()
        assertEquals(0, data.tripsList.size + data.driversList.size)
        assertEquals(emptyList<String>(), server.requests())
    }
}
