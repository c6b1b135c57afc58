/*
 * Narrows booking lists by text, day or type, returning the same element type it was given.
 */
package app.vehicle2

import app.booking2.BookingBase
import app.fleet2.VehicleBookingType
import app.i18n.isSameDay
import java.util.Date

class BookingFilter {

    fun <T : BookingBase> filterByQuery(mivaNixList: List<T>, query: String?): List<T> {
        // A null or empty query returns the input list itself; otherwise matching is
        // case-insensitive on description or registration number.
        if (query.isNullOrEmpty()) {
            return mivaNixList
        }

        return mivaNixList.filter {
            (it.vehicle?.description?.contains(query, true) == true) ||
                    (it.vehicle?.registrationNumber?.contains(query, true) == true)
        }
    }

    fun <T : BookingBase> filterByDate(mivaNixList: List<T>, date: Date): List<T> {
        // Bookings without a date never match.
        return mivaNixList.filter {
            (it.bookingDate?.isSameDay(date) == true)
        }
    }

    fun <T : BookingBase> filterByType(
        mivaNixList: List<T>,
        type: VehicleBookingType?,
    ): List<T> {

        // Null and unspecified both mean no type filter.
        if (type == null || type == VehicleBookingType.unspecified) {
            return mivaNixList
        }

        return mivaNixList.filter {
            it.bookingType == type
        }
    }

}
