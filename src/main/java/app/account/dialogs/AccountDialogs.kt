/*
 * Declares the dialogs shown around account and sign-in flows: deletion, impersonation, logout,
 * e-mail entry and password errors. Every method takes the Context to show in and nullable
 * callbacks, so a caller may pass null for any outcome it does not care about. MessageDialogs
 * decides per method how a null is handled.
 */
package app.account.dialogs

import android.content.Context

/**
 * Account and authentication dialogs.
 */
interface AccountDialogs {
    
    fun showDeleteAccountConfirm(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?)
    
    fun showStopImpersonationConfirm(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?)
    
    fun showGdprLogoutWarning(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?)
    
    fun showInvalidEmailError(context: Context, onDismiss: (() -> Unit)?)
    
    fun showPasswordMismatchError(context: Context, onDismiss: (() -> Unit)?)
    
    fun showImpersonationEmptyGuidError(context: Context, onDismiss: (() -> Unit)?)
    
    fun showDeleteAccountIncorrectCodeError(context: Context, onDismiss: (() -> Unit)?)
    
    fun showImpersonationGuidNotFoundError(context: Context, onDismiss: (() -> Unit)?)
    
    fun showSetUserEmailDialog(context: Context, currentEmail: String?, onEmailConfirmed: ((String) -> Unit)?, onCancel: (() -> Unit)?)
    
    fun showOldPasswordIncorrectError(context: Context, onDismiss: (() -> Unit)?)
    
    fun showDeveloperCopyPushTokenMessage(context: Context, onDismiss: (() -> Unit)?)
    
    /**
     * Receives the code the user must type. onConfirmed gets a String back rather than a Boolean,
     * so the caller has to compare it with the code.
     */
    fun showDeleteAccountConfirmationDialog(context: Context, deleteConfirmationCode: String, onConfirmed: ((String) -> Unit)?)
    
    fun showUndoApprovalDialog(context: Context, onUndo: (() -> Unit)?, onReadMore: (() -> Unit)?, onCancel: (() -> Unit)?)
    
    /**
     * In MessageDialogs, isDriver changes only the message text, not the buttons or callbacks.
     */
    fun showLogoutConfirmDialog(context: Context, isDriver: Boolean, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?)
    
    fun showPasswordChangedDialog(context: Context, onDismiss: (() -> Unit)?)
    
    fun showFieldsMissingError(context: Context, onDismiss: (() -> Unit)?)
    
    fun showSetUserEmailForReportDialog(context: Context, currentEmail: String?, onEmailConfirmed: ((String) -> Unit)?, onCancel: (() -> Unit)?)
}
