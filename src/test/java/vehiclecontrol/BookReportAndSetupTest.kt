/*
 * Calls VehicleApi from Koin straight against VehicleControlServer, with no view models, and reads
 * back the JSON each call sent. Each test starts a fresh server in start and stops it in stop.
 * sent expects exactly one request to the named VehicleControl.asmx method, so a repeated call
 * makes single fail. The last test runs ServiceBookingLoader over the same api.
 */
package vehiclecontrol

import standin.idleUntil
import app.fleet2.JobResult
import app.fleet2.ServiceType
import app.vehicle.api.VehicleApi
import app.vehicle2.ServiceBookingLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import java.util.Date

/**
 * The details that the service and inspection screens load, and the bookings, reports and
 * reminder set-ups that they send, through the app's VehicleApi.
 */
@RunWith(RobolectricTestRunner::class)
class BookReportAndSetupTest {
    private lateinit var backend: VehicleControlServer
    private lateinit var api: VehicleApi

    @Before fun start() { backend = VehicleControlServer(); api = get(VehicleApi::class.java) }
    @After fun stop() = backend.stop()

    /**
     * The space after the method name means that a method whose name only begins with it does not
     * match.
     */
    private fun sent(method: String) = backend.server.requests().single { it.contains("VehicleControl.asmx/$method ") }

    @Test
    fun detailsOfAVehicleComeForItsMachineId() {
        // getVehicleDetails loads machine 2's service details and getDriverDetail loads machine
        // 1's inspection details, but only the inspection request is checked for its machineId.
        val service = api.getVehicleDetails(2).blockingGet()
        assertEquals("XYZ789", service.vehicle?.registrationNumber)
        assertEquals(true, service.calendarEnabled)
        val inspection = api.getDriverDetail(1).blockingGet()
        assertEquals("ABC123", inspection.vehicle?.registrationNumber)
        assertNotNull(inspection.nextInspectionDate)
        assertTrue(sent("GetInspectionMachineDetails").contains("\"machineId\":1"))
    }

    @Test
    fun bookingsReportsAndSetupsSendWhatTheUserEntered() {
        // 1797584400000 ms is 18 Dec 2026 09:00 UTC, which the test expects to see sent as
        // bookingDate "2026-12-18T09:00:00.000Z".
        val date = Date(1797584400000)
        assertTrue(api.createWorkshopBooking(1, 61, "Main workshop", "Harbour road 1", "555-0100", ServiceType.planned,
            date, null, "Oil and filters", 502, "Before noon").blockingGet())
        val book = sent("BookService")
        assertTrue(book.contains("\"workshopName\":\"Main workshop\"") && book.contains("\"assignedUserId\":502"))
        assertTrue(book.contains("\"bookingDate\":\"2026-12-18T09:00:00.000Z\""))

        // The api names differ from the methods they send: submitRoute sends BookInspection,
        // submitService sends ReportService, createInspectionReport sends ReportInspection,
        // getInspectionsForDate sends SetupInspection and createCalendarService sends
        // SetupService.
        assertTrue(api.submitRoute(2, "Test centre", date, null, null, "").blockingGet())
        assertTrue(sent("BookInspection").contains("\"address\":\"Test centre\""))

        // An empty file list is still sent, as "files":[].
        assertTrue(api.submitService(1, 61, ServiceType.planned, date, "Done", emptyList()).blockingGet())
        assertTrue(sent("ReportService").contains("\"files\":[]"))

        // JobResult.values()[1] picks the enum's second constant, and 1829120400000 ms, 365 days
        // after date, goes out as nextInspectionDate "2027-12-18T09:00:00.000Z".
        assertTrue(api.createInspectionReport(2, date, Date(1829120400000), JobResult.values()[1], "Passed", emptyList()).blockingGet())
        assertTrue(sent("ReportInspection").contains("\"nextInspectionDate\":\"2027-12-18T09:00:00.000Z\""))

        // The 30 reaches the body as inspectionRemindDays.
        assertTrue(api.getInspectionsForDate(2, 30, date).blockingGet())
        assertTrue(sent("SetupInspection").contains("\"inspectionRemindDays\":30"))

        // The true and false flags come out as calendarEnabled true and mileageEnabled false.
        assertTrue(api.createCalendarService(1, true, 14, date, 12, false, 0.0, 0.0, 0.0).blockingGet())
        val setup = sent("SetupService")
        assertTrue(setup.contains("\"calendarEnabled\":true") && setup.contains("\"mileageEnabled\":false"))
    }

    @Test
    fun theServiceBookScreenLoadsTheVehicleAndItsBookings() {
        var loaded: Any? = null
        // loadServiceDetails answers through callbacks: the success one gets the maintenance
        // details, a nullable booking and a planned flag, and the error one here rethrows so that
        // a failure is not lost.
        ServiceBookingLoader(api).loadServiceDetails(1, 61, { maintenance, booking, planned ->
            loaded = listOf(maintenance.vehicle?.machineId, booking?.bookingId, planned)
        }, { throw it })
        // idleUntil waits until the callback has set loaded; for machine 1 and booking 61 the list
        // holds 1 and 61 first.
        idleUntil { loaded }
        assertEquals(1, (loaded as List<*>)[0])
        assertEquals(61, (loaded as List<*>)[1])
    }
}
