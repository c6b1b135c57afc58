/*
 * Builds one calendar event per run of consecutive same-day bookings, carrying the run's first
 * date and the color ids of its statuses. groupByDay flushes each run through addDayGroup before
 * replacing currentDate and currentBookings, and once more at the end. Input that is not ordered
 * by date can yield several events for one day.
 */
package app.vehicle2

import app.booking2.BookingBase
import app.calendar.CalendarEvent
import app.fleet2.ServiceStatus
import app.i18n.isSameDay
import java.util.Date

class BookingDayGrouper {
    private var dayGroups: MutableList<CalendarEvent> = mutableListOf()
    private var currentDate: Date? = null
    private var currentBookings: MutableList<BookingBase> = mutableListOf()

    private fun resetCurrentBookings() {
        currentBookings = mutableListOf()
    }

    /**
     * Colors follow a fixed order, needReport then upcoming then ok, each at most once; other
     * statuses add none, so a day may get an empty color list.
     */
    private fun addDayGroup(okColorId: Int, upcomingColorId: Int, needReportColorId: Int) {
        var needReport = false
        var upcoming = false
        var ok = false

        currentBookings.forEach {
            when (it.bookingStatus) {
                ServiceStatus.ok -> ok = true
                ServiceStatus.upcoming -> upcoming = true
                ServiceStatus.needReport -> needReport = true
                else -> {}
            }
        }

        val colorIds = mutableListOf<Int>().apply {
            if (needReport) add(needReportColorId)
            if (upcoming) add(upcomingColorId)
            if (ok) add(okColorId)
        }

        currentDate?.let {
            dayGroups.add(CalendarEvent(it, colorIds))
        }
    }

    /**
     * @param okColorId color used in case of vehicle booking status `ok`
     * @param upcomingColorId color used in case of vehicle booking status `upcoming`
     * @param needReportColorId color used in case of vehicle booking status `needReport`
     * @return List containing information to display events in calendar widget
     */
    fun groupByDay(
        bookingsList: List<BookingBase>,
        okColorId: Int, upcomingColorId: Int, needReportColorId: Int,
    ): List<CalendarEvent> {
        // Assigning a new list leaves a list returned by an earlier call untouched.
        dayGroups = mutableListOf()
        currentDate = null
        resetCurrentBookings()

        bookingsList.forEachIndexed { index, bookingBase ->
            val bookingDate = bookingBase.bookingDate
            if (bookingDate != null) {
                if (currentDate == null) {
                    currentDate = bookingDate
                    resetCurrentBookings()
                }

                // Example: Mon, Mon, Tue yields a Mon event holding two bookings, flushed when Tue
                // arrives, then a Tue event.
                currentDate?.let {
                    if (!it.isSameDay(bookingDate)) {
                        addDayGroup(okColorId, upcomingColorId, needReportColorId)

                        currentDate = bookingDate
                        resetCurrentBookings()
                    }

                    currentBookings.add(bookingBase)
                }
            }

            // Flushes even if the last booking has no date; an empty input never reaches this and
            // yields an empty list.
            if (index == bookingsList.size - 1) {
                addDayGroup(okColorId, upcomingColorId, needReportColorId)
            }
        }

        return dayGroups
    }

}
