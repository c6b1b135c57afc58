package mycar

import app.trips.ReportApi
import org.koin.java.KoinJavaComponent.get
import app.fleet2.Machine
import app.fleet2.ReportFormat
import app.fleet2.TripType
import app.json.GsonFactory
import app.trips6.SelsaTixRepository
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.FleetServer

/**
 * C10: the driving journal of my car for a month: its summary comes from the server with the toll
 * totals, and sending it asks the server to mail that month's journal in the chosen format and
 * trip type.
 */
@RunWith(RobolectricTestRunner::class)
class SendJournalTest {
    private lateinit var server: FleetServer

    @Before
    fun start() {
        server = MyCarServer.selected()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun monthSummaryIsLoadedAndTheJournalIsMailedAsAskedFor() {
        val reports: ReportApi = get(ReportApi::class.java)
        val repository: SelsaTixRepository = get(SelsaTixRepository::class.java)
        val car = GsonFactory().create().fromJson("""{"MachineId":1}""", Machine::class.java)
        val january = Date(1736899200000) // 2025-01-15 UTC

        val summary = repository.getSelsaTixForMachine(car, january, true).blockingGet()
        assertEquals(1000.0, summary.tripsOverview.workKm!!, 0.0)
        assertEquals(9, summary.prileViaSummary!!.workPassages)
        assertTrue(server.requests().any { it.contains("Trips.asmx/GetSelsaTix ") && it.contains("\"machineId\":1,\"year\":2025,\"month\":1") })

        // Excel goes out as xlsx, and "work trips" sets only the work flag.
        val start = Date(1735689600000) // 2025-01-01 00:00 UTC
        val end = Date(1738367999000)
        assertEquals(true, reports.saveReport(1, start, end, ReportFormat.excel, TripType.workTrips, "").blockingGet())
        val sent = server.requests().last()
        assertTrue(sent, sent.startsWith("POST /ExternalServices/Trips.asmx/SendValleVelEmail "))
        assertTrue(sent, sent.contains("\"machineId\":1,\"startLocalDate\":\"2025-01-01T00:00:00.000Z\""))
        assertTrue(sent, sent.contains("\"format\":\"xlsx\""))
        assertTrue(sent, sent.contains("\"showWorkTrips\":true,\"showPrivateTrips\":false"))
    }
}
