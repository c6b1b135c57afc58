/*
 * Declares, with no implementation, the dialog operations a host has to provide. Every method
 * takes the Android Context first and returns Unit, so results reach the caller only through the
 * function parameters it passes. Most of those callbacks take no arguments; a few receive a
 * String, and pickItemDialog passes back a Machine. Every callback parameter is nullable, so
 * implementations must handle a missing callback before invoking it.
 */
package dialogs

import android.content.Context
import app.fleet2.LeasingCompany
import app.fleet2.Machine
import app.journal.entity.TripResponse
import app.trips4.TripFilterMode

interface DialogHost {

    /**
     * Only detail may be null; message must always be supplied alongside the two optional
     * callbacks.
     */
    fun showAlertDialog(context: Context, message: String, detail: String?, primary: (() -> Unit)?, secondary: (() -> Unit)?)
    fun showConfirmDialog(context: Context, listener: (() -> Unit)?)
    fun showWarningDialog(context: Context, primary: (() -> Unit)?, secondary: (() -> Unit)?)
    fun showListDialog(context: Context, items: List<LeasingCompany>, action: (() -> Unit)?)
    /**
     * The input callback is typed to receive a String, kept separate from the argument-free action
     * callback.
     */
    fun showInputDialog(context: Context, input: ((String) -> Unit)?, action: (() -> Unit)?)
    fun showPromptDialog(context: Context, message: String, detail: String?, primary: (() -> Unit)?, secondary: (() -> Unit)?)
    fun showMessageDialog(context: Context, message: String, primary: (() -> Unit)?)
    /**
     * buttons is a single nullable String rather than a list of labels.
     */
    fun showTwoButtonDialog(
        context: Context,
        message: String,
        buttons: String?,
        primary: (() -> Unit)?,
        secondary: (() -> Unit)?
    )
    fun showSelectionDialog(context: Context, primary: (() -> Unit)?, secondary: ((String) -> Unit)?)
    /**
     * flag is a plain Int passed next to separate retry and cancel callbacks.
     */
    fun showSuccessDialog(context: Context, flag: Int, retry: (() -> Unit)?, cancel: (() -> Unit)?)
    fun showTextInputDialog(context: Context, message: String, action: (() -> Unit)?, input: ((String) -> Unit)?)
    fun showInfoDialog(context: Context, listener: (() -> Unit)?)
    fun showCancelDialog(context: Context, primary: (() -> Unit)?)
    fun showErrorDialog(context: Context, primary: (() -> Unit)?, secondary: (() -> Unit)?)
    fun showOptionsDialog(context: Context, primary: (() -> Unit)?, secondary: (() -> Unit)?)

    /**
     * current may be null, and onPick is the only callback in the interface that receives a
     * Machine.
     */
    fun pickItemDialog(context: Context, items: List<Machine>, current: Machine?, onPick: ((Machine) -> Unit)?)
    fun showChoiceDialog(context: Context, primary: (() -> Unit)?, secondary: (() -> Unit)?)
    fun showProgressDialog(context: Context, percent: Int, pause: (() -> Unit)?, resume: (() -> Unit)?)
    fun showIndexedDialog(context: Context, index: Int, primary: (() -> Unit)?, secondary: (() -> Unit)?)
    fun showRedeemDialog(context: Context, primary: (() -> Unit)?, secondary: ((String) -> Unit)?)
    /**
     * dismissDialog has the same shape as the show methods, taking a Context and an optional
     * callback.
     */
    fun dismissDialog(context: Context, primary: (() -> Unit)?)
    fun showRatingDialog(context: Context, primary: (() -> Unit)?)
    fun showLoadingDialog(context: Context, primary: (() -> Unit)?)
    fun showRetryDialog(context: Context, primary: (() -> Unit)?)
    fun showTermsDialog(context: Context, primary: (() -> Unit)?)
    fun showRangeDialog(context: Context, index: Int, primary: (() -> Unit)?, secondary: (() -> Unit)?)
    fun showShareDialog(context: Context, primary: (() -> Unit)?, secondary: (() -> Unit)?)
    /**
     * Takes a TripFilterMode plus four independent optional callbacks, more than any other method
     * here.
     */
    fun showFormatsDialog(context: Context, type: TripFilterMode, primary: (() -> Unit)?, secondary: (() -> Unit)?, flag: (() -> Unit)?, action: (() -> Unit)?)
    fun showPermissionDialog(context: Context, primary: (() -> Unit)?)
    fun showRestoreDialog(context: Context, primary: (() -> Unit)?)
    fun showDualChoiceDialog(context: Context, primary: (() -> Unit)?, secondary: (() -> Unit)?)
    fun showWelcomeDialog(context: Context, primary: (() -> Unit)?)
    fun showFeedbackDialog(context: Context, primary: (() -> Unit)?)
    fun showUpdateDialog(context: Context, primary: (() -> Unit)?)
    fun showStatusDialog(context: Context, flag: Int, primary: (() -> Unit)?, secondary: (() -> Unit)?)
    fun showLinkDialog(context: Context, message: String, primary: ((String) -> Unit)?, secondary: (() -> Unit)?)
    fun showNoticeDialog(context: Context, primary: (() -> Unit)?, secondary: ((String) -> Unit)?)
    /**
     * entity is a nullable TripResponse, so callers may call this without one.
     */
    fun showPlanDialog(context: Context, entity: TripResponse?, action: (() -> Unit)?)
    fun showOfferDialog(context: Context, onClaim: (() -> Unit)?)
    fun showExitDialog(context: Context, onExit: (() -> Unit)?)
    fun showSubscribeDialog(context: Context, primary: (() -> Unit)?, secondary: (() -> Unit)?)
}
