/*
 * Declares the work-order prompts a screen can raise. Each takes the Context to show in and
 * lambdas that run on the user's answer, so callers never touch a dialog type;
 * WorkOrderDialogsImpl maps each prompt onto MessageManager.
 */
package app.dialogs2

import android.content.Context

interface WorkOrderDialogs {
    fun showMissingData(context: Context, onOk: () -> Unit)
    fun showExitWithoutChanges(context: Context, onExit: () -> Unit, onStay: () -> Unit)
    fun showInvalidFieldValue(context: Context, fieldValue: String, onOk: () -> Unit)
    fun showAcceptConfirmation(context: Context, onYes: () -> Unit, onNo: () -> Unit)
    fun showNewTicket(context: Context, onYes: () -> Unit, onNo: () -> Unit)
    /**
     * The three totals arrive already formatted as strings, and the prompt only places them into
     * its text.
     */
    fun showCompleteConfirmation(
        context: Context,
        totalTripTime: String,
        totalWorkTime: String,
        totalDistance: String,
        onYes: () -> Unit,
        onNo: () -> Unit
    )
    fun showChangeHoursConfirmation(context: Context, onYes: () -> Unit, onNo: () -> Unit)
    fun showDeclineConfirmation(context: Context, onYes: () -> Unit, onNo: () -> Unit)
    fun showAssignedToOtherUser(context: Context, ticketSummary: String, onOk: () -> Unit)
    /**
     * onEnter receives the entered value as text, and any parsing or checking is left to the
     * caller.
     */
    fun showEnterHours(context: Context, onEnter: (String) -> Unit, onCancel: () -> Unit)
    fun showDeleteConfirmation(context: Context, onYes: () -> Unit, onNo: () -> Unit)
}
