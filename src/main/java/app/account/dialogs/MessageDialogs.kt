/*
 * Implements each AccountDialogs method by forwarding to a single MessageManager call with
 * localized strings from normalize; the class keeps no state beyond that manager. Most methods
 * turn a null callback into an empty lambda before forwarding it. Several reuse the cancel
 * callback as the back action, so backing out counts as cancelling. The two e-mail methods share
 * one private helper that opens an editable bottom sheet. The deletion-code dialog returns the
 * user's choice as a String without checking it.
 */
package app.account.dialogs

import android.content.Context
import android.text.InputType
import actionbutton.ActionButtonType
import app.dialog.MessageManager
import app.i18n.normalize
import com.tortevio.vallevel.R
import org.koin.core.component.KoinComponent

/**
 * Implementation of [AccountDialogs] using [MessageManager]
 */
class MessageDialogs(
    private val messageManager: MessageManager
) : AccountDialogs, KoinComponent {
    
    /**
     * Shared by both e-mail dialogs: only the title and message differ, while the input type,
     * button label and callbacks are the same. The callbacks are passed on unchanged, so a null
     * onEmailConfirmed or onCancel is left for MessageManager to handle.
     */
    private fun showEmailInputDialog(
        context: Context,
        title: String,
        message: String,
        currentEmail: String?,
        onEmailConfirmed: ((String) -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        messageManager.showStyledEditTextBottomSheetMessage(
            context,
            title,
            message,
            listOf(),
            // Text input with e-mail address variation
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            null,
            null,
            currentEmail,
            normalize("apply"),
            null,
            onEmailConfirmed,
            null,
            onCancel
        )
    }
    
    /**
     * onCancel fills both the cancel slot and the back slot, so dismissing with back runs the same
     * code as pressing cancel. A null in either becomes an empty lambda.
     */
    override fun showDeleteAccountConfirm(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        messageManager.showListOkCancelMessage(
            context = context,
            title = normalize("warning"),
            description = normalize("delete_account_message"),
            subtitleItems = listOf(),
            iconId = null,
            confirmAction = onConfirm ?: {},
            cancelAction = onCancel ?: {},
            backAction = onCancel ?: {}
        )
    }
    
    /**
     * Unlike most methods here, the nullable callbacks are forwarded as they are, with no
     * empty-lambda default.
     */
    override fun showStopImpersonationConfirm(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        messageManager.showYesNoMessage(
            context,
            normalize("stop_impersonation"),
            normalize("are_you_sure_question"),
            onConfirm,
            onCancel
        )
    }
    
    override fun showGdprLogoutWarning(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        messageManager.showYesNoMessage(
            context,
            normalize("warning"),
            normalize("gdpr_logout_warning"),
            onConfirm,
            onCancel
        )
    }
    
    /**
     * Shows no icon and fixes the trailing callback slot to a no-op, so onDismiss is the only
     * caller code that runs.
     */
    override fun showInvalidEmailError(context: Context, onDismiss: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context,
            normalize("invalid_data"),
            normalize("invalid_email"),
            listOf(),
            null,
            onDismiss ?: {},
            {}
        )
    }
    
    override fun showPasswordMismatchError(context: Context, onDismiss: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("password_mismatch"),
            normalize("password_confirmation_mismatch"),
            onDismiss ?: {}
        )
    }
    
    override fun showImpersonationEmptyGuidError(context: Context, onDismiss: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("error_impersonating"),
            normalize("impersonation_empty_guid"),
            onDismiss ?: {}
        )
    }
    
    override fun showDeleteAccountIncorrectCodeError(context: Context, onDismiss: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("warning"),
            normalize("delete_account_incorrect_confirmation_code_message"),
            onDismiss ?: {}
        )
    }
    
    override fun showImpersonationGuidNotFoundError(context: Context, onDismiss: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("error_impersonating"),
            normalize("impersonation_guid_not_found"),
            onDismiss ?: {}
        )
    }
    
    /**
     * Puts the prompt only in the title, adds a colon and leaves the message empty; a label "Set
     * e-mail" becomes the title "Set e-mail:". showSetUserEmailForReportDialog instead keeps the
     * title bare and fills the message.
     */
    override fun showSetUserEmailDialog(context: Context, currentEmail: String?, onEmailConfirmed: ((String) -> Unit)?, onCancel: (() -> Unit)?) {
        showEmailInputDialog(
            context,
            normalize("set_user_email") + ":",
            "",
            currentEmail,
            onEmailConfirmed,
            onCancel
        )
    }
    
    override fun showOldPasswordIncorrectError(context: Context, onDismiss: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("password_mismatch"),
            normalize("old_password_incorrect"),
            onDismiss ?: {}
        )
    }
    
    override fun showDeveloperCopyPushTokenMessage(context: Context, onDismiss: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("information"),
            normalize("developer_copy_push_device_token_message"),
            onDismiss ?: {}
        )
    }
    
    /**
     * Nothing here compares the user's result with deleteConfirmationCode; onConfirmed receives
     * the selected String and must do that check itself. selectAction and backAction are no-ops,
     * so backing out tells the caller nothing.
     */
    override fun showDeleteAccountConfirmationDialog(context: Context, deleteConfirmationCode: String, onConfirmed: ((String) -> Unit)?) {
        // The localized template needs a format specifier for the code to appear. With the
        // template "Type %s to delete" and the code "4821" the text reads "Type 4821 to delete";
        // without a specifier, String.format ignores the extra argument.
        val message = String.format(normalize("delete_account_confirmation_message"), deleteConfirmationCode)
        messageManager.showSelectableMessage(
            context,
            message,
            "",
            "",
            selectableItems = 1,
            currentSelectedItem = normalize("delete_account"),
            onSelectedItemChange = onConfirmed ?: {},
            selectActionTitle = "",
            selectAction = {},
            backAction = {}
        )
    }
    
    /**
     * Button roles: positive undoes, neutral cancels, negative opens read-more. onCancel also
     * serves as the back action, and there it is passed without an empty-lambda default, so a null
     * stays null.
     */
    override fun showUndoApprovalDialog(context: Context, onUndo: (() -> Unit)?, onReadMore: (() -> Unit)?, onCancel: (() -> Unit)?) {
        messageManager.showPositiveNeutralNegativeMessage(
            context,
            title = "",
            description = normalize("undo_approval_msg"),
            positiveActionTitle = normalize("undo_approval"),
            positiveAction = onUndo ?: {},
            neutralActionTitle = normalize("cancel"),
            neutralAction = onCancel ?: {},
            negativeActionTitle = normalize("read_more"),
            negativeAction = onReadMore ?: {},
            backAction = onCancel
        )
    }
    
    override fun showLogoutConfirmDialog(context: Context, isDriver: Boolean, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // For a driver, the base message gets a second line: texts "A" and "B" are joined as
        // "A\nB". Otherwise only the base text is shown.
        val message = if (isDriver) {
            normalize("logout_dialog_message") + "\n" + normalize("logout_dialog_message_driver_addition")
        } else {
            normalize("logout_dialog_message")
        }
        
        // The logout button is styled destructive and the cancel button neutral. The last two
        // callback slots both receive onCancel, so either path that does not confirm runs the same
        // cancel code.
        messageManager.showPickerMessage(
            context,
            normalize("are_you_sure_question"),
            message,
            listOf(),
            null,
            normalize("logout_dialog_logout_button_title"),
            ActionButtonType.destructive,
            normalize("logout_dialog_cancel_button_title"),
            ActionButtonType.neutral,
            onConfirm ?: {},
            onCancel ?: {},
            onCancel ?: {}
        )
    }
    
    /**
     * Same list-OK form as showInvalidEmailError, but with the success icon in place of null.
     */
    override fun showPasswordChangedDialog(context: Context, onDismiss: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context,
            normalize("congratulations"),
            normalize("password_changed_description"),
            listOf(),
            R.drawable.icon_success,
            onDismiss ?: {},
            {}
        )
    }
    
    override fun showFieldsMissingError(context: Context, onDismiss: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("error"),
            normalize("fields_missing"),
            onDismiss ?: {}
        )
    }
    
    /**
     * Keeps the plain title and puts the report explanation in the message, unlike
     * showSetUserEmailDialog.
     */
    override fun showSetUserEmailForReportDialog(context: Context, currentEmail: String?, onEmailConfirmed: ((String) -> Unit)?, onCancel: (() -> Unit)?) {
        showEmailInputDialog(
            context,
            normalize("set_user_email"),
            normalize("set_user_email_for_report"),
            currentEmail,
            onEmailConfirmed,
            onCancel
        )
    }
}
