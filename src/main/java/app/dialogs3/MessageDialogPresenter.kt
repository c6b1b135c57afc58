/*
 * Implements DialogPresenter by forwarding each method to MessageManager, with a title and a
 * message built from fixed keys passed through normalize. Error methods call showOkMessage with a
 * missing_data or incorrect_data title. Confirmations call showYesNoMessage with the warning
 * title. The injected manager is the only state kept.
 */
package app.dialogs3

import android.content.Context
import app.dialog.MessageManager
import app.i18n.normalize
import org.koin.core.component.KoinComponent

class MessageDialogPresenter(private val messageManager: MessageManager) : DialogPresenter, KoinComponent {
    /**
     * A null onOk is replaced by an empty lambda before it reaches showOkMessage, so the OK path
     * always gets a non-null callback. Every error method in this class does the same.
     */
    override fun showNoSummaryError(context: Context, onOk:(()->Unit)?) = messageManager.showOkMessage(context, "missing_data".normalize(), "error_no_summary".normalize(), onOk ?: {})
    /**
     * Confirmations pass onYes and onNo through unchanged, including null, so showYesNoMessage
     * decides what a missing callback means.
     */
    override fun showExitConfirmation(context: Context, onYes:(()->Unit)?, onNo:(()->Unit)?) = messageManager.showYesNoMessage(context, "warning".normalize(), "exit_without_changes".normalize(), onYes, onNo)
    override fun showAttestExpenseConfirmation(context: Context, onYes:(()->Unit)?, onNo:(()->Unit)?) = messageManager.showYesNoMessage(context, "warning".normalize(), "confirm_attest_expense".normalize(), onYes, onNo)
    /**
     * Written with a block body instead of an expression body like its neighbours; the call and
     * the callback handling are the same.
     */
    override fun showNoNightsError(context: Context, onOk:(()->Unit)?) { messageManager.showOkMessage(context, "incorrect_data".normalize(), "error_no_nights".normalize(), onOk ?: {}) }

    override fun showDeleteAllowanceConfirmation(context: Context, onYes:(()->Unit)?, onNo:(()->Unit)?) = messageManager.showYesNoMessage(context, "warning".normalize(), "confirm_delete_allowance".normalize(), onYes, onNo)
    override fun showNoParticipantError(context: Context, onOk:(()->Unit)?) = messageManager.showOkMessage(context, "missing_data".normalize(), "error_no_participant".normalize(), onOk ?: {})
    override fun showNoTripIntentError(context: Context, onOk:(()->Unit)?) = messageManager.showOkMessage(context, "missing_data".normalize(), "error_no_trip_intent".normalize(), onOk ?: {})
    override fun showInvalidExpenseAmountError(context: Context, onOk:(()->Unit)?) = messageManager.showOkMessage(context, "incorrect_data".normalize(), "error_expense_amount_invalid".normalize(), onOk ?: {})
    /**
     * Uses the same warning title and exit_without_changes message as showExitConfirmation, so the
     * user sees the same dialog from both methods.
     */
    override fun showDiscardChangesConfirmation(context: Context, onYes:(()->Unit)?, onNo:(()->Unit)?) = messageManager.showYesNoMessage(context, "warning".normalize(), "exit_without_changes".normalize(), onYes, onNo)
    override fun showDatesMismatchError(context: Context, onOk:(()->Unit)?) = messageManager.showOkMessage(context, "incorrect_data".normalize(), "error_dates_mismatch".normalize(), onOk ?: {})
    override fun showRefuseExpenseConfirmation(context: Context, onYes:(()->Unit)?, onNo:(()->Unit)?) = messageManager.showYesNoMessage(context, "warning".normalize(), "confirm_refuse_expense".normalize(), onYes, onNo)
    override fun showNoImageError(context: Context, onOk:(()->Unit)?) = messageManager.showOkMessage(context, "missing_data".normalize(), "error_no_image".normalize(), onOk ?: {})
    override fun showDeleteExpenseConfirmation(context: Context, onYes:(()->Unit)?, onNo:(()->Unit)?) = messageManager.showYesNoMessage(context, "warning".normalize(), "confirm_delete_expense".normalize(), onYes, onNo)
    override fun showNotAllParticipantsError(context: Context, onOk:(()->Unit)?) = messageManager.showOkMessage(context, "missing_data".normalize(), "error_not_all_participants".normalize(), onOk ?: {})
    override fun showAmountsMismatchError(context: Context, onOk:(()->Unit)?) = messageManager.showOkMessage(context, "incorrect_data".normalize(), "error_amounts_mismatch".normalize(), onOk ?: {})
}
