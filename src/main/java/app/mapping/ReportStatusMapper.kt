/*
 * Chooses a booking period's ReportMode, and tells whether a start booking date exists or has
 * already arrived, judged against the Clock's current date at the start of the day.
 */
package app.mapping

import app.booking2.BookingPeriod
import app.fleet2.BookingStatus
import app.format.Clock
import app.i18n.startOfDay

fun BookingPeriod.resolveStatus(): ReportMode {
    return when {
        // A start date always wins, whatever the vehicle's maintenance status.
        hasDate -> ReportMode.report
        // If vehicle is null, both comparisons are null against an enum constant and so true; a
        // period with no date and no vehicle resolves to book, not setup.
        vehicle?.machineMaintenanceStatus != BookingStatus.none && vehicle?.machineMaintenanceStatus != BookingStatus.unspecified -> ReportMode.book
        else -> ReportMode.setup
    }
}

val BookingPeriod.hasDate: Boolean
    get() = startBookingDate != null

val BookingPeriod.isDatePast: Boolean
    get() {
        // With no start date the period never counts as past.
        val date = startBookingDate ?: return false
        return date.startOfDay() <= Clock().getCurrentDate()
    }
