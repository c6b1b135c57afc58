/*
 * Declares the authentication dialogs the app can show: input errors, account-creation results,
 * password reset, session and logout notices, and SSO failures. Each method takes the Context to
 * show the dialog in and nullable callbacks for its buttons. AuthMessagesImpl turns each call into
 * one MessageManager dialog.
 */
package app.auth.dialog

import android.content.Context
import app.fleet2.IdentityProvider

/**
 * Every callback here is nullable. AuthMessagesImpl replaces a null callback with an empty lambda,
 * except onCancel of showSsoTestServerPicker, which it passes on unchanged.
 */
interface AuthMessages {
    fun showIncorrectCredentials(context: Context, onOk: (() -> Unit)?)

    fun showEnterLoginError(context: Context, onOk: (() -> Unit)?)

    fun showEnterPassword(context: Context, onOk: (() -> Unit)?)

    fun showEmailMissing(context: Context, onOk: (() -> Unit)?)

    fun showEmailNotValid(context: Context, onOk: (() -> Unit)?)

    fun showUserNameMissing(context: Context, onOk: (() -> Unit)?)

    fun showNoModuleSelected(context: Context, onOk: (() -> Unit)?)

    fun showInvalidEmail(context: Context, onOk: (() -> Unit)?)

    fun showDomainNotAllowed(context: Context, onOk: (() -> Unit)?)

    fun showDeviceNotFound(context: Context, onOk: (() -> Unit)?)

    fun showDeviceStatusNotAllowed(context: Context, onOk: (() -> Unit)?)

    fun showSeveralDevicesFound(context: Context, onOk: (() -> Unit)?)

    fun showDeviceAlreadyUsed(context: Context, onOk: (() -> Unit)?)

    fun showUserAlreadyExists(context: Context, onOk: (() -> Unit)?)

    /**
     * authenticationType may be null. The implementation then keeps the login-and-password wording
     * instead of the provider-specific one.
     */
    fun showUserAlreadyExistsSso(
        context: Context,
        authenticationType: IdentityProvider?,
        onGoToSignIn: (() -> Unit)?,
        onDismiss: (() -> Unit)?,
    )

    fun showDriverWithLoginCreated(context: Context, userEmail: String, onOk: (() -> Unit)?)

    fun showDriverCreatedByAdmin(context: Context, userName: String, onOk: (() -> Unit)?)

    fun showCreatingNoAccess(context: Context, onOk: (() -> Unit)?)

    fun showCreatingNotAllowed(context: Context, onOk: (() -> Unit)?)

    /**
     * There are three callbacks because the implemented dialog has two buttons, open mailbox and
     * go to sign in, plus the back action.
     */
    fun showEmailUserCreated(
        context: Context,
        userEmail: String,
        onOpenMailbox: (() -> Unit)?,
        onGoToSignIn: (() -> Unit)?,
        onDismiss: (() -> Unit)?,
    )

    fun showResetLoginNotFound(context: Context, onOk: (() -> Unit)?)

    fun showResetPasswordSuccess(context: Context, onOk: (() -> Unit)?)

    /**
     * onReport is handed to MessageManager's customer-support dialog as its call action, so the
     * String it receives comes from that dialog, not from the caller.
     */
    fun showResetPasswordFailure(
        context: Context,
        onRetry: (() -> Unit)?,
        onReport: ((String) -> Unit)?,
    )

    fun showSessionExpired(context: Context, onOk: (() -> Unit)?)

    /**
     * In the implementation, logoutReasonMessage is shown verbatim and is not passed through
     * normalize.
     */
    fun showLogoutReason(context: Context, logoutReasonMessage: String, onOk: (() -> Unit)?)

    // SSO messages
    fun showSsoGraphFailure(context: Context, ssoProvider: String, onOk: (() -> Unit)?)

    fun showSsoAccountDeleted(context: Context, ssoProvider: String, onOk: (() -> Unit)?)

    fun showSsoLoginNotAllowed(
        context: Context,
        ssoProvider: String,
        onRetry: (() -> Unit)?,
        onReport: ((String) -> Unit)?,
    )

    fun showSsoAlreadyRegistered(
        context: Context,
        authenticationType: IdentityProvider,
        onOk: (() -> Unit)?,
    )

    fun showSsoTestServerPicker(
        context: Context,
        onAlpha: (() -> Unit)?,
        onBeta: (() -> Unit)?,
        onProduction: (() -> Unit)?,
        onCancel: (() -> Unit)?,
    )
}
