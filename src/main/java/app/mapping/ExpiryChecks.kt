/*
 * Treats an inspection booking as expired once its next inspection date, cut to the start of its
 * day, is on or before the Clock's current date.
 */
package app.mapping

import app.booking2.InspectionBooking
import app.format.Clock
import app.i18n.startOfDay

fun InspectionBooking.isExpired(): Boolean {
    // With no next inspection date the booking never counts as expired.
    val date = nextInspectionDate ?: return false
    return date.startOfDay() <= Clock().getCurrentDate()
}
