/*
 * Declares one method per dialog the app shows, each taking the Context to show it in. Methods
 * named as errors take a single optional onOk callback, and methods named as confirmations take
 * optional onYes and onNo callbacks.
 */
package app.dialogs3

import android.content.Context

/**
 * Presenter facade for dialogs and message boxes.
 */
interface DialogPresenter {
    fun showNoSummaryError(context:Context, onOk:(()->Unit)?)
    /**
     * Both callbacks are nullable, so a caller may pass null for a choice it does not need to
     * react to.
     */
    fun showExitConfirmation(context:Context, onYes:(()->Unit)?, onNo:(()->Unit)?)
    fun showAttestExpenseConfirmation(context:Context, onYes:(()->Unit)?, onNo:(()->Unit)?)
    fun showNoNightsError(context:Context, onOk:(()->Unit)?)

    fun showDeleteAllowanceConfirmation(context:Context, onYes:(()->Unit)?, onNo:(()->Unit)?)
    fun showNoParticipantError(context: Context, onOk:(()->Unit)?)
    fun showNoTripIntentError(context: Context, onOk:(()->Unit)?)
    fun showInvalidExpenseAmountError(context:Context, onOk:(()->Unit)?)
    fun showDiscardChangesConfirmation(context:Context, onYes:(()->Unit)?, onNo:(()->Unit)?)
    fun showDatesMismatchError(context:Context, onOk:(()->Unit)?)
    fun showRefuseExpenseConfirmation(context:Context, onYes:(()->Unit)?, onNo:(()->Unit)?)
    fun showNoImageError(context:Context, onOk:(()->Unit)?)
    fun showDeleteExpenseConfirmation(context:Context, onYes:(()->Unit)?, onNo:(()->Unit)?)
    fun showNotAllParticipantsError(context:Context, onOk:(()->Unit)?)
    fun showAmountsMismatchError(context:Context, onOk:(()->Unit)?)
}
