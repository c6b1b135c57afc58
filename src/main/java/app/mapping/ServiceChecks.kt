/*
 * Adds derived checks to a ServiceBooking: a rounded next-service odometer, whether the service
 * date has arrived, whether the odometer has reached the service mark, and whether either reminder
 * is enabled.
 */
package app.mapping

import app.booking2.ServiceBooking
import app.format.Clock
import app.format.NumberRounding
import app.i18n.startOfDay

val ServiceBooking.roundedTotal: Double?
    get() = NumberRounding.round(nextServiceOdometer, 0)

val ServiceBooking.isDatePast: Boolean
    get() {
        val date = nextServiceDate ?: return false
        return date.startOfDay() <= Clock().getCurrentDate()
    }

val ServiceBooking.isWithinLimit: Boolean
    get() {
        // Either value missing gives false; for example, a limit of 15000 and an odometer reading
        // of 15000 gives true, because reaching the mark counts.
        val limit = nextServiceOdometer ?: return false
        val current = vehicle?.odometer ?: return false
        return limit <= current
    }

val ServiceBooking.needsAttention: Boolean
    get() = calendarEnabled || mileageEnabled
