/*
 * Shows each work-order prompt by handing a localized title and message to MessageManager, in its
 * OK-only, yes/no or selectable form. Every text is looked up by key through normalize. Prompts
 * that carry data fill it in with String.format, so the argument order must match the placeholders
 * in the looked-up text. The caller's lambdas are passed through unchanged, so what happens after
 * a button press is decided entirely by the calling screen.
 */
package app.dialogs2

import android.content.Context
import app.dialog.MessageManager
import app.i18n.normalize
import org.koin.core.component.KoinComponent

/**
 * MessageManager comes in through the constructor, and the class keeps no other state, so one
 * instance can serve many screens.
 */
class WorkOrderDialogsImpl(
    private val messageManager: MessageManager
) : WorkOrderDialogs, KoinComponent {
    /**
     * This is an OK-only notice whose single button runs onOk, and it has no other callback.
     */
    override fun showMissingData(context: Context, onOk: () -> Unit) {
        messageManager.showOkMessage(
            context = context,
            title = normalize("missing_data"),
            message = normalize("work_order_ticket_details_error_summary_invalid"),
            onOkClick = onOk
        )
    }

    /**
     * Yes maps to leaving (onExit) and No to staying (onStay). Swapping the two arguments would
     * invert the user's choice.
     */
    override fun showExitWithoutChanges(context: Context, onExit: () -> Unit, onStay: () -> Unit) {
        messageManager.showYesNoMessage(
            context = context,
            title = normalize("warning"),
            message = normalize("exit_without_changes"),
            onYesClick = onExit,
            onNoClick = onStay
        )
    }

    /**
     * fieldValue fills the first placeholder of the looked-up message. If the text has no
     * placeholder, String.format ignores the extra argument and the value is not shown.
     */
    override fun showInvalidFieldValue(context: Context, fieldValue: String, onOk: () -> Unit) {
        messageManager.showOkMessage(
            context = context,
            title = normalize("error"),
            message = normalize("work_order_ticket_details_invalid_dynamic_field_value_message").format(fieldValue),
            onOkClick = onOk
        )
    }

    /**
     * Yes runs onYes and No runs onNo. The acceptance itself happens only in the caller's onYes.
     */
    override fun showAcceptConfirmation(context: Context, onYes: () -> Unit, onNo: () -> Unit) {
        messageManager.showYesNoMessage(
            context = context,
            title = normalize("warning"),
            message = normalize("work_order_will_be_accepted_confirmation"),
            onYesClick = onYes,
            onNoClick = onNo
        )
    }

    override fun showNewTicket(context: Context, onYes: () -> Unit, onNo: () -> Unit) {
        messageManager.showYesNoMessage(
            context = context,
            title = normalize("work_order_new_ticket_title"),
            message = normalize("work_order_new_ticket_message"),
            onYesClick = onYes,
            onNoClick = onNo
        )
    }

    override fun showCompleteConfirmation(
        context: Context,
        totalTripTime: String,
        totalWorkTime: String,
        totalDistance: String,
        onYes: () -> Unit,
        onNo: () -> Unit
    ) {
        // The totals are formatted in the order trip time, work time, distance. The message text
        // must list its placeholders in that same order, or the values land in the wrong places.
        messageManager.showYesNoMessage(
            context = context,
            title = normalize("warning"),
            message = normalize("work_order_will_be_completed_confirmation_message").format(
                totalTripTime,
                totalWorkTime,
                totalDistance
            ),
            onYesClick = onYes,
            onNoClick = onNo
        )
    }

    /**
     * This is a yes/no prompt like the others. Only its message key differs, and the caller's
     * lambdas decide what follows.
     */
    override fun showChangeHoursConfirmation(context: Context, onYes: () -> Unit, onNo: () -> Unit) {
        messageManager.showYesNoMessage(
            context = context,
            title = normalize("warning"),
            message = normalize("work_order_not_possible_change_hours_confirmation"),
            onYesClick = onYes,
            onNoClick = onNo
        )
    }

    override fun showDeclineConfirmation(context: Context, onYes: () -> Unit, onNo: () -> Unit) {
        messageManager.showYesNoMessage(
            context = context,
            title = normalize("warning"),
            message = normalize("work_order_will_be_declined_confirmation"),
            onYesClick = onYes,
            onNoClick = onNo
        )
    }

    /**
     * ticketSummary fills the message's placeholder, and the single OK button runs onOk.
     */
    override fun showAssignedToOtherUser(context: Context, ticketSummary: String, onOk: () -> Unit) {
        messageManager.showOkMessage(
            context = context,
            title = normalize("error"),
            message = normalize("work_order_ticket_assigned_to_other_user_message").format(ticketSummary),
            onOkClick = onOk
        )
    }

    /**
     * Uses the selectable form because it is the only form here that hands a value back. onCancel
     * is wired as the back action, and selectAction is an empty lambda.
     */
    override fun showEnterHours(context: Context, onEnter: (String) -> Unit, onCancel: () -> Unit) {
        // The submitted value goes straight to onEnter. The neutral button's title is empty, so
        // no neutral button is offered.
        messageManager.showSelectableMessage(
            context = context,
            title = normalize("work_order_enter_hours"),
            description = "",
            selectableItem = "",
            selectableItems = 18,
            currentSelectedItem = normalize("save"),
            onSelectedItemChange = onEnter,
            selectActionTitle = "",
            selectAction = {},
            backAction = onCancel
        )
    }

    /**
     * This prompt only asks. The deletion runs only inside the caller's onYes.
     */
    override fun showDeleteConfirmation(context: Context, onYes: () -> Unit, onNo: () -> Unit) {
        messageManager.showYesNoMessage(
            context = context,
            title = normalize("warning"),
            message = normalize("work_order_ticket_details_confirm_delete"),
            onYesClick = onYes,
            onNoClick = onNo
        )
    }
}
