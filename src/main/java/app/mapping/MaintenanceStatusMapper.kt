/*
 * Maps the maintenance status of a MachineMaintenance to a color, an icon and a localized text for
 * display. Color is coarser than icon and text: overdue and bookingPassed share the overdue color,
 * and upcoming and upcomingBooking share the upcoming color. ok and none get no color.
 */
package app.mapping

import app.booking2.MachineMaintenance
import app.fleet2.BookingStatus
import app.i18n.normalize
import com.tortevio.vallevel.R

/**
 * The result is null for ok, none and any other status, so callers must handle a missing tint.
 */
val MachineMaintenance.maintenanceStatusColor: Int?
    get() = when (machineMaintenanceStatus) {
        BookingStatus.overdue, BookingStatus.bookingPassed -> R.color.vehicle_control_overdue_color
        BookingStatus.upcoming, BookingStatus.upcomingBooking -> R.color.vehicle_control_upcoming_color
        else -> null
    }

/**
 * Each of the six listed statuses has its own drawable, and any other status gives null.
 */
val MachineMaintenance.maintenanceStatusIcon: Int?
    get() = when (machineMaintenanceStatus) {
        BookingStatus.overdue -> R.drawable.vehicle_control_maintenance_status_overdue
        BookingStatus.bookingPassed -> R.drawable.vehicle_control_maintenance_status_booking_passed
        BookingStatus.upcoming -> R.drawable.vehicle_control_maintenance_status_upcoming
        BookingStatus.upcomingBooking -> R.drawable.vehicle_control_maintenance_status_upcoming_booking
        BookingStatus.ok -> R.drawable.vehicle_control_maintenance_status_ok
        BookingStatus.none -> R.drawable.vehicle_control_maintenance_status_none
        else -> null
    }

/**
 * Unlisted statuses yield an empty string rather than null.
 */
val MachineMaintenance.maintenanceStatusText: String
    get() = when (machineMaintenanceStatus) {
        BookingStatus.overdue -> "maintenance_status_overdue".normalize()
        BookingStatus.bookingPassed -> "maintenance_status_booking_passed".normalize()
        BookingStatus.upcoming -> "maintenance_status_upcoming".normalize()
        BookingStatus.upcomingBooking -> "maintenance_status_upcoming_booking".normalize()
        BookingStatus.ok -> "maintenance_status_ok".normalize()
        BookingStatus.none -> "maintenance_status_not_set".normalize()
        else -> ""
    }
