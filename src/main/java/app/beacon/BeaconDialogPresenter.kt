/*
 * Builds the beacon assignment dialogs from localized strings and hands them to MessageManager as
 * either an OK-only message or a three-button positive/neutral/negative message. Each method looks
 * up its title, message and button texts through normalize, fills in a user or driver name with
 * String.format where the message needs one, and passes the caller's callbacks through unchanged.
 * In OK-only dialogs the same callback serves both OK and cancel. In three-button dialogs the back
 * action reuses the cancel callback, so dismissing a dialog is handled like declining it.
 */
package app.beacon

import android.content.Context
import app.dialog.MessageManager
import app.i18n.normalize
import org.koin.core.component.KoinComponent

/**
 * Holds no state besides the injected MessageManager, so each call builds its dialog independently
 * of earlier calls.
 */
class BeaconDialogPresenter(private val messageManager: MessageManager) : BeaconDialogs, KoinComponent {
    
    override fun showAssignConflictDialog(
        context: Context,
        driverName: String,
        onUnassign: (() -> Unit)?,
        onAssign: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        val title = normalize("information")
        // driverName fills the template's placeholder, and String.format uses the default locale;
        // a translated template asking for more than one argument would make String.format throw.
        val message = String.format(
            normalize("driver_id_beacon_assign_when_already_assigned_to_other_user_message"),
            driverName
        )
        val unassignText = normalize("driver_id_beacon_assign_when_already_assigned_to_other_user_option_unassign")
        val assignText = normalize("driver_id_beacon_assign_when_already_assigned_to_other_user_option_assign")
        val cancelText = normalize("cancel")
        
        // Button slots here are unassign as positive, cancel as neutral and assign as negative,
        // with the back action running onCancel just like the cancel button.
        messageManager.showPositiveNeutralNegativeMessage(
            context = context,
            title = title,
            description = message,
            positiveActionTitle = unassignText,
            positiveAction = onUnassign,
            neutralActionTitle = cancelText,
            neutralAction = onCancel,
            negativeActionTitle = assignText,
            negativeAction = onAssign,
            backAction = onCancel
        )
    }
    
    /**
     * onOk is given for both the OK and the cancel click, so the caller sees one callback however
     * the dialog is closed.
     */
    override fun showAssignedSuccessfully(context: Context, onOk: (() -> Unit)?) {
        val title = normalize("information")
        val message = normalize("driver_id_beacon_assigned_successfully_to_my_user_message")
        
        messageManager.showOkMessage(
            context = context,
            title = title,
            message = message,
            onOkClick = onOk,
            onCancelClick = onOk
        )
    }
    
    override fun showAssignConfirmation(
        context: Context,
        onAssignToMe: (() -> Unit)?,
        showOtherUserOption: Boolean,
        onAssignToOther: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        val title = normalize("information")
        val message = normalize("driver_id_beacon_assign_to_user_message")
        val assignMyText = normalize("driver_id_beacon_assign_option_to_my_user")
        // A null negative title is how this dialog tells MessageManager that the other-user choice
        // is off; onAssignToOther is still passed along in that case.
        val assignOtherText = if (showOtherUserOption) {
            normalize("driver_id_beacon_assign_option_to_other_user")
        } else {
            null
        }
        val cancelText = normalize("cancel")
        
        // Uses the same slot order as the conflict dialog: assign-to-me positive, cancel neutral,
        // assign-to-other negative, and back mapped to onCancel.
        messageManager.showPositiveNeutralNegativeMessage(
            context = context,
            title = title,
            description = message,
            positiveActionTitle = assignMyText,
            positiveAction = onAssignToMe,
            neutralActionTitle = cancelText,
            neutralAction = onCancel,
            negativeActionTitle = assignOtherText,
            negativeAction = onAssignToOther,
            backAction = onCancel
        )
    }
    
    override fun showUnassignedFromOther(
        context: Context,
        fromUserName: String,
        onOk: (() -> Unit)?
    ) {
        val title = normalize("information")
        // fromUserName fills the template's placeholder; both OK and cancel then run onOk.
        val message = String.format(
            normalize("driver_id_beacon_unassigned_successfully_from_other_user_message"),
            fromUserName
        )
        
        messageManager.showOkMessage(
            context = context,
            title = title,
            message = message,
            onOkClick = onOk,
            onCancelClick = onOk
        )
    }
    
    override fun showAlreadyAssignedError(
        context: Context,
        driverName: String,
        onOk: (() -> Unit)?
    ) {
        // This is the only dialog here titled with the "error" key, though it is still OK-only
        // with onOk for both buttons.
        val title = normalize("error")
        val message = String.format(
            normalize("driver_id_beacon_already_assigned_to_other_user_message"),
            driverName
        )
        
        messageManager.showOkMessage(
            context = context,
            title = title,
            message = message,
            onOkClick = onOk,
            onCancelClick = onOk
        )
    }
    
    override fun showUnassignedFromMine(context: Context, onOk: (() -> Unit)?) {
        val title = normalize("information")
        val message = normalize("driver_id_beacon_unassigned_successfully_from_my_user_message")
        
        messageManager.showOkMessage(
            context = context,
            title = title,
            message = message,
            onOkClick = onOk,
            onCancelClick = onOk
        )
    }
    
    override fun showAlreadyAssignedToMe(
        context: Context,
        onUnassign: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        // Unlike the other three-button dialogs, the positive title and action are both null,
        // unassign moves to the neutral slot and cancel to the negative slot; back still runs
        // onCancel.
        val title = normalize("information")
        val message = normalize("driver_id_beacon_assign_when_already_assigned_to_my_user_message")
        val unassignText = normalize("driver_id_beacon_assign_when_already_assigned_to_my_user_option_unassign")
        val cancelText = normalize("cancel")
        // No assign button - user is already assigned
        
        messageManager.showPositiveNeutralNegativeMessage(
            context = context,
            title = title,
            description = message,
            positiveActionTitle = null, // Disable assign button
            positiveAction = null,
            neutralActionTitle = unassignText,
            neutralAction = onUnassign,
            negativeActionTitle = cancelText,
            negativeAction = onCancel,
            backAction = onCancel
        )
    }
    
    override fun showAssignedToOtherSuccess(
        context: Context,
        userName: String,
        onOk: (() -> Unit)?
    ) {
        val title = normalize("information")
        // userName fills the template's placeholder, and onOk handles both OK and cancel.
        val message = String.format(
            normalize("driver_id_beacon_assigned_successfully_to_other_user_message"),
            userName
        )
        
        messageManager.showOkMessage(
            context = context,
            title = title,
            message = message,
            onOkClick = onOk,
            onCancelClick = onOk
        )
    }
}
