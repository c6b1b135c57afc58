/*
 * Derives display icons and yes/no checks from the status, type and date of a BookingBase. The
 * icons return null for statuses or types outside the listed cases, and the checks compare against
 * fixed status and type values.
 */
package app.mapping

import app.booking2.BookingBase
import app.fleet2.ServiceStatus
import app.fleet2.ServiceType2
import app.format.Clock
import app.i18n.startOfDay
import com.tortevio.vallevel.R

val BookingBase.serviceStatusIcon: Int?
    get() = when (bookingStatus) {
        ServiceStatus.done -> R.drawable.vehicle_control_booking_status_done
        ServiceStatus.ok -> R.drawable.vehicle_control_booking_status_ok
        ServiceStatus.failed -> R.drawable.vehicle_control_booking_status_failed
        ServiceStatus.upcoming -> R.drawable.vehicle_control_booking_status_upcoming
        ServiceStatus.needReport -> R.drawable.vehicle_control_booking_status_need_report
        else -> null
    }

val BookingBase.serviceTypeIcon: Int?
    get() = when (bookingType) {
        ServiceType2.plannedService -> R.drawable.vehicle_control_service
        ServiceType2.unplannedService -> R.drawable.vehicle_control_service_unplanned
        ServiceType2.inspection -> R.drawable.vehicle_control_inspection
        else -> null
    }

val BookingBase.hasDate: Boolean
    get() = bookingDate != null

/**
 * The booking is due when the start of day of its booking date is not after Clock's current date.
 * A null date is never due.
 */
val BookingBase.isDue: Boolean
    get() = bookingDate?.let { it.startOfDay() <= Clock().getCurrentDate() } ?: false

/**
 * done and failed are the only finished statuses; ok, upcoming, needReport and any others are not.
 */
val BookingBase.isBookingFinished: Boolean
    get() = bookingStatus == ServiceStatus.done || bookingStatus == ServiceStatus.failed

val BookingBase.isInspection: Boolean
    get() = bookingType == ServiceType2.inspection

val BookingBase.isService: Boolean
    get() = bookingType == ServiceType2.plannedService || bookingType == ServiceType2.unplannedService
