/*
 * Turns a BookingStatus into tag text and a pair of tag color resources for maintenance status
 * tags. The service and inspection texts use separate key sets that share only the ok text.
 */
package app.mapping

import app.fleet2.BookingStatus
import app.i18n.normalize
import app.machines3.TagColorContainer
import com.tortevio.vallevel.R

fun BookingStatus.getServiceStatusTagText(): String {
    // upcomingBooking, upcoming, overdue, bookingPassed, none and ok get text. The else branch,
    // which here catches only unspecified, returns an empty string.
    return when(this) {
        BookingStatus.upcomingBooking -> normalize("maintenance_service_status_tag_upcoming_booking")
        BookingStatus.upcoming -> normalize("maintenance_service_status_tag_upcoming")
        BookingStatus.overdue -> normalize("maintenance_service_status_tag_overdue")
        BookingStatus.bookingPassed -> normalize("maintenance_service_status_tag_booking_passed")
        BookingStatus.none -> normalize("maintenance_service_status_tag_not_set")
        BookingStatus.ok -> normalize("maintenance_status_ok")
        else -> ""
    }
}

/**
 * Same cases as getServiceStatusTagText but with inspection keys, and the same empty text for
 * unspecified.
 */
fun BookingStatus.getStatusTagText(): String {
    return when(this) {
        BookingStatus.upcomingBooking -> normalize("maintenance_inspection_status_tag_upcoming_booking")
        BookingStatus.upcoming -> normalize("maintenance_inspection_status_tag_upcoming")
        BookingStatus.overdue -> normalize("maintenance_inspection_status_tag_overdue")
        BookingStatus.bookingPassed -> normalize("maintenance_inspection_status_tag_booking_passed")
        BookingStatus.none -> normalize("maintenance_inspection_status_tag_not_set")
        BookingStatus.ok -> normalize("maintenance_status_ok")
        else -> ""
    }
}

fun BookingStatus.getStatusColors(): TagColorContainer {
    // This when is exhaustive without else. Pending states and unspecified get warning colors,
    // overdue and bookingPassed get error colors, and ok gets success colors. Each container takes
    // the background color first and the text color second.
    return when(this) {
        BookingStatus.upcomingBooking, BookingStatus.upcoming, BookingStatus.none, BookingStatus.unspecified -> {
            TagColorContainer(
                R.color.status_warning_highlighted_background_color,
                R.color.status_warning_highlighted_text_color
            )
        }
        BookingStatus.overdue, BookingStatus.bookingPassed -> {
            TagColorContainer(
                R.color.status_error_highlighted_background_color,
                R.color.status_error_highlighted_text_color
            )
        }
        BookingStatus.ok -> {
            TagColorContainer(
                R.color.status_success_background_color,
                R.color.status_success_text_color
            )
        }
    }
}
