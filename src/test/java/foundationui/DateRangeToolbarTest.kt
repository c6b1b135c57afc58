/*
 * Builds a DateRangeToolbar on a hand-made layout that holds previous, date and next views under
 * the ids it looks up, starts it on a week or a month, and clicks the arrows. The listener
 * collects each range it is told about, so a single click must report exactly one range. All
 * instants are written in UTC.
 */
package foundationui

import android.app.Activity
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import com.tortevio.unified.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ui.daterangetoolbar.DateRangeToolbar
import ui.daterangetoolbar.DateRangeToolbarListener
import ui.daterangetoolbar.DateRangeToolbarType
import java.time.Instant
import java.util.Date

/**
 * The date-range toolbar of the journal lists: the label names the shown period, and the previous
 * and next buttons step whole periods and report the new range.
 */
@RunWith(RobolectricTestRunner::class)
class DateRangeToolbarTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Holds only the three views the toolbar finds by id.
     */
    private val toolbar = LinearLayout(activity).apply {
        addView(ImageButton(activity).apply { id = ViewIds.previousButton })
        addView(Button(activity).apply { id = ViewIds.dateButton })
        addView(ImageButton(activity).apply { id = ViewIds.nextButton })
    }
    /**
     * Starts empty for each test, so single() checks that one click reported one range.
     */
    private val ranges = mutableListOf<Pair<Date, Date>>()
    private val listener = object : DateRangeToolbarListener {
        override fun onDateRangeChanged(from: Date, to: Date) { ranges += from to to }
    }

    private fun label() = toolbar.findViewById<Button>(ViewIds.dateButton).text.toString()
    private fun utc(text: String) = Date.from(Instant.parse(text))

    @Test
    fun weeksStepFromMondayAndAreLabelledWithYearAndWeek() {
        DateRangeToolbar(activity, DateRangeToolbarType.week, utc("2026-03-11T12:00:00Z"), null, toolbar, listener)
        // Only the end of the label is checked, the year and ISO week; Wednesday 11 March 2026
        // falls in week 11.
        assertTrue(label(), label().endsWith(" 2026-11"))

        toolbar.findViewById<ImageButton>(ViewIds.nextButton).performClick()
        assertTrue(label(), label().endsWith(" 2026-12"))
        // Next moves to week 12, which starts at midnight on Monday 16 March.
        assertEquals(utc("2026-03-16T00:00:00Z"), ranges.single().first)
        // The range ends in the last minute of Sunday 22 March, before midnight of the next day.
        assertTrue(ranges.single().second.after(utc("2026-03-22T23:59:00Z")))
        assertTrue(ranges.single().second.before(utc("2026-03-23T00:00:00Z")))
    }

    @Test
    fun monthsAreNamedInFullAndStepAcrossTheYear() {
        DateRangeToolbar(activity, DateRangeToolbarType.month, utc("2026-01-15T12:00:00Z"), null, toolbar, listener)
        assertEquals("January 2026", label())
        // Stepping back from January crosses into December of the previous year.
        toolbar.findViewById<ImageButton>(ViewIds.previousButton).performClick()
        assertEquals("December 2025", label())
        // The reported range starts on the first day of that month at midnight UTC.
        assertEquals(utc("2025-12-01T00:00:00Z"), ranges.single().first)
    }
}
