/*
 * Declares the dialogs the maintenance screens can show: missing-data warnings with one confirm
 * callback, a yes/no prompt for deleting a booking, and option lists for filters and for adding a
 * booking. Every callback is nullable, so a caller can pass null for an option it does not handle;
 * the implementation decides what a null does.
 */
package app.maintenance.dialogs

import android.content.Context

interface MaintenanceDialogs {
    fun showMissingNotes(context: Context, onConfirm: (() -> Unit)?)
    fun showMissingDate(context: Context, onConfirm: (() -> Unit)?)
    fun showMissingAddress(context: Context, onConfirm: (() -> Unit)?)
    /**
     * The five callbacks match the five filter options one to one: overdue, upcoming, upcoming
     * booking, booking passed, and all inspections.
     */
    fun showInspectionStatusFilter(
        context: Context,
        onOverdue: (() -> Unit)?,
        onUpcoming: (() -> Unit)?,
        onUpcomingBooking: (() -> Unit)?,
        onBookingPassed: (() -> Unit)?,
        onAll: (() -> Unit)?
    )
    fun showMissingWorkshopName(context: Context, onConfirm: (() -> Unit)?)
    /**
     * The only prompt here with two outcomes; onCancel runs on the negative answer.
     */
    fun showDeleteBookingConfirmation(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?)
    fun showAddBookingChoice(context: Context, onBookService: (() -> Unit)?, onBookInspection: (() -> Unit)?)
    fun showBookingFilter(
        context: Context,
        onPlannedServices: (() -> Unit)?,
        onUnplannedServices: (() -> Unit)?,
        onInspections: (() -> Unit)?,
        onAllBookings: (() -> Unit)?
    )
    fun showServiceFilter(
        context: Context,
        onOverdue: (() -> Unit)?,
        onUpcoming: (() -> Unit)?,
        onUpcomingBooking: (() -> Unit)?,
        onServiceNotSet: (() -> Unit)?,
        onAll: (() -> Unit)?
    )
    fun showMissingServiceSetup(context: Context, onConfirm: (() -> Unit)?)
    fun showMissingAssignedUser(context: Context, onConfirm: (() -> Unit)?)
}
