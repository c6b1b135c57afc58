/*
 * Builds the vehicle control summary from a BookingBundle in three groups: the booking counts of
 * inspections and planned and unplanned services, the inspection maintenance counts, and the
 * service counts. Each group has count texts made of a number, a space and a localized word. Each
 * group also has a ReminderType that ranks it, and a list with one warning item per nonzero count
 * that holds its text, its color and the type or status it stands for. The lists reuse the text
 * properties.
 */
package app.mapping

import app.booking2.BookingBundle
import app.fleet2.BookingStatus
import app.fleet2.ServiceType2
import app.i18n.normalize
import app.machines3.ReminderType
import app.machines3.VehicleControlWarningItem
import com.tortevio.vallevel.R

/**
 * The singular key is used only for exactly one. Zero and any other count take the plural, so 0
 * gives "0" followed by the plural word.
 */
val BookingBundle.inspectionCountText: String
    get() = booking.inspections.toString() + " " + (if (booking.inspections == 1) "inspection".normalize() else "inspections".normalize())

val BookingBundle.plannedServiceCountText: String
    get() = booking.plannedServices.toString() + " " + (if (booking.plannedServices == 1) "planned_service".normalize() else "planned_services".normalize())

val BookingBundle.unplannedServiceCountText: String
    get() = booking.unplannedServices.toString() + " " + (if (booking.unplannedServices == 1) "unplanned_service".normalize() else "unplanned_services".normalize())

/**
 * Any nonzero count of the three raises a warning; this group has no upcoming level.
 */
val BookingBundle.vehicleControlStatus: ReminderType
    get() = if (booking.inspections > 0 || booking.plannedServices > 0 || booking.unplannedServices > 0) ReminderType.warning else ReminderType.none

/**
 * The order is always planned, unplanned, then inspection, and all three use the overdue color. A
 * booking with all three counts at zero gives an empty list.
 */
val BookingBundle.vehicleControlItems: List<VehicleControlWarningItem>
    get() = buildList {
        if (booking.plannedServices > 0) add(VehicleControlWarningItem(plannedServiceCountText, R.color.vehicle_control_overdue_color, ServiceType2.plannedService))
        if (booking.unplannedServices > 0) add(VehicleControlWarningItem(unplannedServiceCountText, R.color.vehicle_control_overdue_color, ServiceType2.unplannedService))
        if (booking.inspections > 0) add(VehicleControlWarningItem(inspectionCountText, R.color.vehicle_control_overdue_color, ServiceType2.inspection))
    }

/**
 * The maintenance and service texts use the same wording for any count, so 1 and 5 both read with
 * the same status key.
 */
val BookingBundle.bookingPassedMaintenanceText: String
    get() = inspection.bookingPassed.toString() + " " + "maintenance_status_booking_passed".normalize()

val BookingBundle.overdueMaintenanceText: String
    get() = inspection.overdue.toString() + " " + "maintenance_status_overdue".normalize()

val BookingBundle.upcomingBookingMaintenanceText: String
    get() = inspection.upcomingBooking.toString() + " " + "maintenance_status_upcoming_booking".normalize()

val BookingBundle.upcomingMaintenanceText: String
    get() = inspection.upcoming.toString() + " " + "maintenance_status_upcoming".normalize()

/**
 * Warning beats upcoming. For example, overdue 0, bookingPassed 2 and upcoming 3 give warning,
 * because the first branch matches before upcoming is checked.
 */
val BookingBundle.maintenanceStatus: ReminderType
    get() = when {
        inspection.overdue > 0 || inspection.bookingPassed > 0 -> ReminderType.warning
        inspection.upcoming > 0 || inspection.upcomingBooking > 0 -> ReminderType.upcoming
        else -> ReminderType.none
    }

/**
 * Overdue and bookingPassed items use the overdue color and upcoming items the upcoming color;
 * each item carries the BookingStatus it counts.
 */
val BookingBundle.maintenanceItems: List<VehicleControlWarningItem>
    get() = buildList {
        if (inspection.overdue > 0) add(VehicleControlWarningItem(overdueMaintenanceText, R.color.vehicle_control_overdue_color, BookingStatus.overdue))
        if (inspection.bookingPassed > 0) add(VehicleControlWarningItem(bookingPassedMaintenanceText, R.color.vehicle_control_overdue_color, BookingStatus.bookingPassed))
        if (inspection.upcoming > 0) add(VehicleControlWarningItem(upcomingMaintenanceText, R.color.vehicle_control_upcoming_color, BookingStatus.upcoming))
        if (inspection.upcomingBooking > 0) add(VehicleControlWarningItem(upcomingBookingMaintenanceText, R.color.vehicle_control_upcoming_color, BookingStatus.upcomingBooking))
    }

/**
 * The service texts reuse the maintenance status keys, except notSet, which has its own service
 * key.
 */
val BookingBundle.serviceNotSetText: String
    get() = service.notSet.toString() + " " + "maintenance_status_service_not_set".normalize()

val BookingBundle.overdueServiceText: String
    get() = service.overdue.toString() + " " + "maintenance_status_overdue".normalize()

val BookingBundle.upcomingBookingServiceText: String
    get() = service.upcomingBooking.toString() + " " + "maintenance_status_upcoming_booking".normalize()

val BookingBundle.upcomingServiceText: String
    get() = service.upcoming.toString() + " " + "maintenance_status_upcoming".normalize()

/**
 * Unlike maintenance, a not-set count alone is a warning: notSet 1 with nothing overdue still
 * yields warning.
 */
val BookingBundle.serviceStatus: ReminderType
    get() = when {
        service.overdue > 0 || service.notSet > 0 -> ReminderType.warning
        service.upcoming > 0 || service.upcomingBooking > 0 -> ReminderType.upcoming
        else -> ReminderType.none
    }

/**
 * notSet comes first and is tagged BookingStatus.none with the overdue color, in line with
 * serviceStatus treating it as a warning.
 */
val BookingBundle.serviceItems: List<VehicleControlWarningItem>
    get() = buildList {
        if (service.notSet > 0) add(VehicleControlWarningItem(serviceNotSetText, R.color.vehicle_control_overdue_color, BookingStatus.none))
        if (service.overdue > 0) add(VehicleControlWarningItem(overdueServiceText, R.color.vehicle_control_overdue_color, BookingStatus.overdue))
        if (service.upcoming > 0) add(VehicleControlWarningItem(upcomingServiceText, R.color.vehicle_control_upcoming_color, BookingStatus.upcoming))
        if (service.upcomingBooking > 0) add(VehicleControlWarningItem(upcomingBookingServiceText, R.color.vehicle_control_upcoming_color, BookingStatus.upcomingBooking))
    }
