/*
 * Checks how the data layer reads what the server sends and formats it back. It covers the
 * /Date(ms)/ form, unwrapping the d field before Gson maps a reply into MachineWithPosition with
 * its nested driver and device, and formatting and splitting dates in UTC. It also covers
 * space-grouped numbers and the enums and module names that map to and from server values. Each
 * test runs in a shifted default zone, which restoreZone puts back.
 */
package foundationdata

import app.fleet2.ApplicationModule
import app.fleet2.CarUsageType
import app.fleet2.LeasingCompany
import app.fleet2.MachineWithPosition
import app.fleet2.MenuItem2
import app.format.NumberFormats
import app.i18n.formatDate
import app.i18n.getMonth
import app.i18n.getYear
import app.json.DateUtils2
import app.json.GsonFactory
import app.mapping.toCategory
import app.mapping.toModuleName
import app.network.ResponseUnwrapper
import app.network.UnknownJsonException
import app.serialization.PartnerTypeConverter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import java.util.Date
import java.util.TimeZone

/** The rules the data layer rests on: server replies and dates, formats, enums and module names. */
class ServerDataRulesTest {
    /**
     * Read when the test instance is built, before farZone runs, so it can be restored after each
     * test.
     */
    private val defaultZone = TimeZone.getDefault()

    // A zone far from UTC, so that any helper using the device zone gives another day.
    @Before fun farZone() = TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"))
    @After fun restoreZone() = TimeZone.setDefault(defaultZone)

    @Test
    fun serverDatesAreMillisecondsAndTheZeroDateIsNoDate() {
        assertEquals(Date(1700000000000), DateUtils2.parseServerDate("/Date(1700000000000)/"))
        // The zone suffix after the milliseconds is ignored, so both forms give the same instant.
        assertEquals(Date(1700000000000), DateUtils2.parseServerDate("/Date(1700000000000+0100)/"))
        // The value this test names the zero date gives null rather than a Date.
        assertNull(DateUtils2.parseServerDate("/Date(-62135596800000)/"))
    }

    @Test
    fun aReplyIsUnwrappedFromDAndParsedIntoMachinesWithDatesAndCleanedFields() {
        val reply = """{"d":[{"MachineId":7,"Description":"Van 7","LastCommunicationLocalTime":"/Date(1700000000000)/",
            "Type":0,"CarUseType":2,"DeviceCode":"TQ-77","Driver":{"DriverId":501,"DriverName":"Dana Driver","PartnerType":9}}]}"""
        // extractPayload returns the value under d; a reply that is not an object with d, such as
        // the bare array below, throws UnknownJsonException.
        val payload = ResponseUnwrapper.extractPayload(reply)
        val machines = GsonFactory().create().fromJson(payload, Array<MachineWithPosition>::class.java)

        val machine = machines.single()
        assertEquals(7, machine.machineId)
        assertEquals(Date(1700000000000), machine.lastCommunicationTime)
        assertEquals(CarUsageType.company, machine.type)
        // The flat DeviceCode field becomes the name of the nested device, and the Driver object's
        // fields are lifted onto the machine.
        assertEquals("TQ-77", machine.device?.name)
        assertEquals(501, machine.driverId)
        assertEquals("Dana Driver", machine.driverName)
        // The single PartnerType number becomes a list of two leasing companies, in this order.
        assertEquals(listOf(LeasingCompany.alnotec, LeasingCompany.bilreda), machine.driverPartnerTypes)
        assertThrows(UnknownJsonException::class.java) { ResponseUnwrapper.extractPayload("[1,2]") }
    }

    @Test
    fun datesAreFormattedAndSplitInUtc() {
        val lateOnNewYearsEve = Date(1704065400000) // 2023-12-31 23:30 UTC
        // Formatting uses UTC, so this shows 31 December although, in the zone set by farZone, the
        // instant already falls on the next day.
        assertEquals("31/12/2023, 23:30", lateOnNewYearsEve.formatDate("dd/MM/yyyy, HH:mm"))
        assertEquals("2023-12-31T23:30:00.000Z", DateUtils2.formatDate(lateOnNewYearsEve, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
        assertEquals(2023, getYear(lateOnNewYearsEve))
        // Months count from 1, so December is 12 in both helpers, not Calendar's 11.
        assertEquals(12, getMonth(lateOnNewYearsEve))
        assertEquals(12, DateUtils2.getMonth(lateOnNewYearsEve))
    }

    @Test
    fun numbersAreGroupedBySpaces() {
        // 1234567.8 rounds to 1234568 and is grouped in threes with spaces.
        assertEquals("1 234 568", NumberFormats.integerFormat.format(1234567.8))
    }

    @Test
    fun serverEnumsAndModuleNamesMapBothWays() {
        val gson = GsonFactory().create()
        // Gson reads the bare server number 254 as ApplicationModule.start.
        assertEquals(ApplicationModule.start, gson.fromJson("254", ApplicationModule::class.java))
        assertEquals(MenuItem2.myCar, gson.fromJson("\"${MenuItem2.myCar.value}\"", MenuItem2::class.java))
        // A null partner type gives an empty list, not null.
        assertEquals(emptyList<LeasingCompany>(), PartnerTypeConverter.convert(null))

        val loginModules = listOf("ValraLio", "MyTrips", "MyCar", "ToolsInstallation", "ValleVel")
        // single requires each login name to match exactly one MenuItem2, so two items sharing a
        // module name would fail here.
        val items = loginModules.map { name -> MenuItem2.values().single { it.toModuleName() == name } }
        // ValleVel maps to oldValleVel, not to an item named after it.
        assertEquals(listOf(MenuItem2.valraLio, MenuItem2.myTrips, MenuItem2.myCar, MenuItem2.toolInstallation, MenuItem2.oldValleVel), items)
        assertEquals(ApplicationModule.myCar, MenuItem2.myCar.toCategory())
    }
}
