/*
 * Pins the texts that DistanceFormatter and TimeFormats produce. The default locale is set to US
 * before each test and restored after it, so the decimal mark and grouping do not follow the
 * machine's locale.
 */
package foundationdata

import app.format.DistanceFormatter
import app.format.TimeFormats
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.util.Locale

/** Distance and duration texts as the trip and work-order lists show them. */
class FormatRulesTest {
    /**
     * Read when the test instance is built, before english() changes it, so restore() can put it
     * back.
     */
    private val defaultLocale = Locale.getDefault()

    @Before fun english() = Locale.setDefault(Locale.US)
    @After fun restore() = Locale.setDefault(defaultLocale)

    @Test
    fun distancesAreKilometresWithOneDecimalOrWholeAndGroupedAndMetresByInterval() {
        assertEquals("12.3 km", DistanceFormatter.formatKilometers(12.34, kmLiteral = "km"))
        // With fullFormat the value is rounded to whole kilometres and grouped with a space, so
        // 12345.6 gives 12 346.
        assertEquals("12 346km", DistanceFormatter.formatKilometers(12345.6, false, "km", fullFormat = true))
        assertEquals("", DistanceFormatter.formatKilometers(null, kmLiteral = "km"))

        val intervals = listOf(50, 100, 200)
        // 120 m lies between the intervals 100 and 200, so it shows as below 200; 250 m is past
        // the last interval, so it shows as above 200.
        assertEquals("<200m", DistanceFormatter.formatMeters(120.0, intervals, "m"))
        assertEquals(">200m", DistanceFormatter.formatMeters(250.0, intervals, "m"))
        // With no intervals, the metres are shown as the value with one decimal.
        assertEquals("7.0 m", DistanceFormatter.formatMeters(7.0, emptyList(), "m"))
        // A negative distance gives the fallback text passed last.
        assertEquals("-", DistanceFormatter.formatMeters(-1.0, intervals, "m", "-"))
    }

    @Test
    fun durationsShowTheTwoLargestUnitsAndClockAndHoursForms() {
        fun duration(seconds: Int) = TimeFormats.formatDuration(seconds, true, "d", "h", "min", "s")
        // 90061 s is 1 d 1 h 1 min 1 s, and only the days and hours are kept.
        assertEquals("1 d 1 h", duration(90061))
        assertEquals("1 h 2 min", duration(3725))
        // 125 s is 2 min 5 s, yet it shows as 2 min; zero shows as 0 s, not as an empty text.
        assertEquals("2 min", duration(125))
        assertEquals("0 s", duration(0))
        // The clock form is hours and minutes: 3725 s is 1 h 2 min 5 s, and the seconds are
        // dropped.
        assertEquals("1:02", TimeFormats.formatClock(3725))
        // Hours do not wrap at 24: 90000 s is 25 hours.
        assertEquals("25:00", TimeFormats.formatClock(90000))
        // 5400 s is 1.5 hours.
        assertEquals("1.5 h", TimeFormats.formatHours(5400, hoursLiteral = "h"))
    }
}
