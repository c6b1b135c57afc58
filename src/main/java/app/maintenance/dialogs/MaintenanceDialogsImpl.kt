/*
 * Shows maintenance dialogs by handing each call to the injected MessageManager, which does the
 * displaying. Calls take three shapes: OK messages under the shared missing-data title, a yes/no
 * prompt for deleting a booking, and lists of MessageActionItem that pair a normalized text with a
 * caller's callback. Every text comes from a string key passed through normalize at call time. The
 * methods keep no state beyond messageManager, so they can be called in any order.
 */
package app.maintenance.dialogs

import android.content.Context
import app.dialog.MessageActionItem
import app.dialog.MessageManager
import app.i18n.normalize
import org.koin.core.component.KoinComponent

class MaintenanceDialogsImpl(
    private val messageManager: MessageManager
) : MaintenanceDialogs, KoinComponent {

    /**
     * All the missing-data warnings share the "missing_data" title and differ only in the message
     * key. onConfirm is passed to the OK message, a null one as no action.
     */
    override fun showMissingNotes(context: Context, onConfirm: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("missing_data"),
            normalize("maintenance_missing_notes"),
            onConfirm ?: {}
        )
    }

    override fun showMissingDate(context: Context, onConfirm: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("missing_data"),
            normalize("maintenance_missing_date"),
            onConfirm ?: {}
        )
    }

    override fun showMissingAddress(context: Context, onConfirm: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("missing_data"),
            normalize("maintenance_missing_address"),
            onConfirm ?: {}
        )
    }

    override fun showInspectionStatusFilter(
        context: Context,
        onOverdue: (() -> Unit)?,
        onUpcoming: (() -> Unit)?,
        onUpcomingBooking: (() -> Unit)?,
        onBookingPassed: (() -> Unit)?,
        onAll: (() -> Unit)?
    ) {
        // Each item carries its own callback, so reordering this list changes only the order
        // handed to the manager, not which text triggers which action. Null callbacks are passed
        // through as they are, unlike the OK messages, which replace a null with an empty lambda.
        val items = listOf(
            MessageActionItem(
                title = normalize("maintenance_status_overdue"),
                action = onOverdue
            ),
            MessageActionItem(
                title = normalize("maintenance_status_upcoming"),
                action = onUpcoming
            ),
            MessageActionItem(
                title = normalize("maintenance_status_upcoming_booking"),
                action = onUpcomingBooking
            ),
            MessageActionItem(
                title = normalize("maintenance_status_booking_passed"),
                action = onBookingPassed
            ),
            MessageActionItem(
                title = normalize("all_inspections"),
                action = onAll
            )
        )

        // choose_filter is also the title of the booking and service filters, so changing that
        // key's text changes all three dialogs.
        messageManager.showActionItemsMessage(
            context,
            normalize("choose_filter"),
            items,
            false,
            null
        )
    }

    override fun showMissingWorkshopName(context: Context, onConfirm: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("missing_data"),
            normalize("maintenance_missing_workshop_name"),
            onConfirm ?: {}
        )
    }

    override fun showDeleteBookingConfirmation(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Both callbacks reach showYesNoMessage unchanged, nulls included, with no empty-lambda
        // fallback; what a null does there is up to MessageManager.
        messageManager.showYesNoMessage(
            context,
            normalize("maintenance_delete_booking"),
            normalize("maintenance_delete_booking_confirmation_message"),
            onConfirm,
            onCancel
        )
    }

    override fun showAddBookingChoice(context: Context, onBookService: (() -> Unit)?, onBookInspection: (() -> Unit)?) {
        // The positional arguments are title first, then action, the same order as the named form
        // in showInspectionStatusFilter.
        val items = listOf(
            MessageActionItem(
                normalize("book_service"),
                onBookService
            ),
            MessageActionItem(
                normalize("book_inspection"),
                onBookInspection
            )
        )
        // The question key fills the title argument here, in place of choose_filter.
        messageManager.showActionItemsMessage(
            context,
            normalize("maintenance_add_booking_question"),
            items,
            false,
            null
        )
    }

    override fun showBookingFilter(
        context: Context,
        onPlannedServices: (() -> Unit)?,
        onUnplannedServices: (() -> Unit)?,
        onInspections: (() -> Unit)?,
        onAllBookings: (() -> Unit)?
    ) {
        // Four options, one per callback, with all bookings last; unlike the two status filters,
        // this one splits by kind of booking, not by due state.
        val items = listOf(
            MessageActionItem(normalize("planned_services"), onPlannedServices),
            MessageActionItem(normalize("unplanned_services"), onUnplannedServices),
            MessageActionItem(normalize("inspections"), onInspections),
            MessageActionItem(normalize("all_bookings"), onAllBookings)
        )
        // The false and null arguments are the same in every action-item call in this class.
        messageManager.showActionItemsMessage(
            context,
            normalize("choose_filter"),
            items,
            false,
            null
        )
    }

    override fun showServiceFilter(
        context: Context,
        onOverdue: (() -> Unit)?,
        onUpcoming: (() -> Unit)?,
        onUpcomingBooking: (() -> Unit)?,
        onServiceNotSet: (() -> Unit)?,
        onAll: (() -> Unit)?
    ) {
        // The first three keys are shared with showInspectionStatusFilter, so editing those texts
        // changes both dialogs. The fourth entry, service not set, and the final all-services key
        // are the only ones specific to this filter.
        val items = listOf(
            MessageActionItem(normalize("maintenance_status_overdue"), onOverdue),
            MessageActionItem(normalize("maintenance_status_upcoming"), onUpcoming),
            MessageActionItem(normalize("maintenance_status_upcoming_booking"), onUpcomingBooking),
            MessageActionItem(normalize("maintenance_status_service_not_set"), onServiceNotSet),
            MessageActionItem(normalize("all_services"), onAll)
        )
        messageManager.showActionItemsMessage(
            context,
            normalize("choose_filter"),
            items,
            false,
            null
        )
    }

    override fun showMissingServiceSetup(context: Context, onConfirm: (() -> Unit)?) {
        // Same missing-data title as the other warnings; only the message key tells the user what
        // is missing.
        messageManager.showOkMessage(
            context,
            normalize("missing_data"),
            normalize("maintenance_missing_service_setup"),
            onConfirm ?: {}
        )
    }

    override fun showMissingAssignedUser(context: Context, onConfirm: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("missing_data"),
            normalize("maintenance_missing_assigned_user"),
            onConfirm ?: {}
        )
    }
}
