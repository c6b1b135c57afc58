/*
 * Implements AuthMessages by mapping each call onto one of four MessageManager dialog styles: a
 * single-OK list message, a two-button details message, a customer-support message that uses the
 * injected SupportContactProvider, and an action-item picker. Texts come from normalize called
 * with fixed keys. Some are filled in with String.format using an email, user name or provider
 * label, and the same value is often also passed as a bold HighlightedText. No state is kept
 * between calls, and every method builds its arguments and hands off to messageManager at once.
 * Null callbacks become empty lambdas, except in the server picker.
 */
package app.auth.dialog

import android.content.Context
import app.dialog.MessageActionItem
import app.dialog.MessageManager
import app.fleet2.IdentityProvider
import app.i18n.normalize
import app.mapping.toAuthProviderLabel
import app.model.HighlightedText
import app.support2.SupportContactProvider
import com.tortevio.vallevel.R
import org.koin.core.component.KoinComponent

/**
 * Both dependencies are supplied through the constructor. customerSupportManager is read only by
 * showResetPasswordFailure and showSsoLoginNotAllowed, which show a customer-support dialog.
 */
class AuthMessagesImpl(
    private val messageManager: MessageManager,
    private val customerSupportManager: SupportContactProvider,
) : AuthMessages, KoinComponent {

    /**
     * Most single-OK methods below share this pattern: the same onOk, or a no-op when it is null,
     * runs for both the OK button and the back action, so the caller sees one outcome however the
     * dialog is closed. iconId is R.drawable.icon_fail here, while several other methods pass null
     * instead of a drawable.
     */
    override fun showIncorrectCredentials(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            description = normalize("auth_incorrect_credentials"),
            subtitleItems = emptyList(),
            iconId = R.drawable.icon_fail,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    /**
     * Login and password input errors use the generic "error" title key and no icon. Only the
     * description key tells them apart.
     */
    override fun showEnterLoginError(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            description = normalize("auth_enter_login"),
            subtitleItems = emptyList(),
            iconId = null,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    override fun showEnterPassword(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            description = normalize("auth_enter_password"),
            subtitleItems = emptyList(),
            iconId = null,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    /**
     * The account-creation field checks (email missing, email not valid, user name missing, no
     * module selected) share this shape and differ only in the description key.
     */
    override fun showEmailMissing(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            description = normalize("create_account_email_missing_message"),
            subtitleItems = emptyList(),
            iconId = null,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    override fun showEmailNotValid(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            description = normalize("create_account_email_not_valid_message"),
            subtitleItems = emptyList(),
            iconId = null,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    override fun showUserNameMissing(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            description = normalize("create_account_user_name_missing_message"),
            subtitleItems = emptyList(),
            iconId = null,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    override fun showNoModuleSelected(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            description = normalize("create_account_no_module_selected_message"),
            subtitleItems = emptyList(),
            iconId = null,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    /**
     * Unlike showEmailNotValid, this variant has its own title key and the fail icon.
     */
    override fun showInvalidEmail(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_email_invalid_email_title"),
            description = normalize("create_account_email_invalid_email_description"),
            subtitleItems = emptyList(),
            iconId = R.drawable.icon_fail,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    override fun showDomainNotAllowed(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_email_domain_not_allowed_title"),
            description = normalize("create_account_email_domain_not_allowed_description"),
            subtitleItems = emptyList(),
            iconId = R.drawable.icon_fail,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    /**
     * This method uses its own title key but, unlike the status-not-allowed and already-used
     * device messages, passes no icon.
     */
    override fun showDeviceNotFound(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("device_not_found_title"),
            description = normalize("device_not_found_message"),
            subtitleItems = emptyList(),
            iconId = null,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    override fun showDeviceStatusNotAllowed(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_device_status_not_allowed_for_creating_title"),
            description = normalize("create_account_device_status_not_allowed_for_creating_description"),
            subtitleItems = emptyList(),
            iconId = R.drawable.icon_fail,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    /**
     * backAction is an empty lambda here. onOk therefore runs only when the confirm button is
     * pressed, and closing through back does not call the caller.
     */
    override fun showSeveralDevicesFound(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            description = normalize("create_account_device_found_several_devices_message"),
            subtitleItems = emptyList(),
            iconId = null,
            confirmAction = onOk ?: {},
            backAction = {},
        )
    }

    override fun showDeviceAlreadyUsed(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_device_already_used_for_creating_title"),
            description = normalize("create_account_device_already_used_for_creating_description"),
            subtitleItems = emptyList(),
            iconId = R.drawable.icon_fail,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    override fun showUserAlreadyExists(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_email_user_already_exists_title"),
            description = normalize("create_account_email_user_already_exists_description"),
            subtitleItems = emptyList(),
            iconId = R.drawable.icon_fail,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    override fun showUserAlreadyExistsSso(
        context: Context,
        authenticationType: IdentityProvider?,
        onGoToSignIn: (() -> Unit)?,
        onDismiss: (() -> Unit)?,
    ) {
        // Starts from the login-and-password wording. It stays in place when authenticationType is
        // null or is not one of the four providers listed below.
        var descriptionRes = normalize("create_account_email_user_already_exists_login_password_description")
        var highlightedList: List<HighlightedText> = emptyList()

        if (authenticationType != null) {
            when (authenticationType) {
                // For these four providers, the description is rebuilt by inserting the provider
                // label into the SSO template. For example, okta gives String.format(template,
                // okta.toAuthProviderLabel()).
                IdentityProvider.microsoft,
                IdentityProvider.okta,
                IdentityProvider.ping,
                IdentityProvider.curity,
                -> {
                    // The label is computed once and reused both in the formatted text and as the
                    // single bold highlighted item.
                    val providerLabel = authenticationType.toAuthProviderLabel()
                    descriptionRes = String.format(
                        normalize("create_account_email_user_already_exists_sso_description"),
                        providerLabel,
                    )
                    highlightedList = listOf(HighlightedText(providerLabel, shouldBold = true))
                }
                else -> Unit
            }
        }

        // Only the first button carries a caller action, going to sign in, and the second button's
        // action is a no-op. onDismiss, or a no-op, covers back.
        messageManager.showListDetailsMessage(
            context = context,
            title = normalize("create_account_email_user_already_exists_title"),
            description = descriptionRes,
            subtitleItems = highlightedList,
            iconId = R.drawable.icon_success,
            actionButtonTitle = normalize("create_account_email_go_to_sign_in"),
            actionButtonMessage = "",
            firstButtonAction = onGoToSignIn ?: {},
            secondButtonAction = {},
            backAction = onDismiss ?: {},
        )
    }

    /**
     * The email is passed twice: formatted into the description and again as a bold
     * HighlightedText. The dialog thus receives it both inside the text and as the text to
     * emphasise.
     */
    override fun showDriverWithLoginCreated(context: Context, userEmail: String, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_email_user_created_successfully_title"),
            description = String.format(
                normalize("create_account_email_user_created_successfully_by_admin_for_driver_with_login_description"),
                userEmail,
            ),
            subtitleItems = listOf(HighlightedText(userEmail, shouldBold = true)),
            iconId = R.drawable.icon_success,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    /**
     * This has the same shape as showDriverWithLoginCreated, but uses the user name in place of
     * the email and a different description key.
     */
    override fun showDriverCreatedByAdmin(context: Context, userName: String, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_email_user_created_successfully_title"),
            description = String.format(
                normalize("create_account_email_user_created_successfully_by_admin_for_driver_description"),
                userName,
            ),
            subtitleItems = listOf(HighlightedText(userName, shouldBold = true)),
            iconId = R.drawable.icon_success,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    /**
     * The no-access and not-allowed creation errors each have their own title and description keys
     * and use the fail icon.
     */
    override fun showCreatingNoAccess(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_device_account_creating_no_access_title"),
            description = normalize("create_account_device_account_creating_no_access_description"),
            subtitleItems = emptyList(),
            iconId = R.drawable.icon_fail,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    override fun showCreatingNotAllowed(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_device_account_creating_not_allowed_title"),
            description = normalize("create_account_device_account_creating_not_allowed_description"),
            subtitleItems = emptyList(),
            iconId = R.drawable.icon_fail,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    /**
     * Maps three caller callbacks onto the details dialog: the first button opens the mailbox, the
     * second goes to sign in, and back runs onDismiss. Each null is replaced by a no-op.
     */
    override fun showEmailUserCreated(
        context: Context,
        userEmail: String,
        onOpenMailbox: (() -> Unit)?,
        onGoToSignIn: (() -> Unit)?,
        onDismiss: (() -> Unit)?,
    ) {
        messageManager.showListDetailsMessage(
            context = context,
            title = normalize("create_account_email_user_created_successfully_title"),
            description = String.format(normalize("create_account_email_user_created_successfully_description"), userEmail),
            subtitleItems = listOf(HighlightedText(userEmail, shouldBold = true)),
            iconId = R.drawable.icon_success,
            actionButtonTitle = normalize("create_account_email_open_mailbox"),
            actionButtonMessage = normalize("create_account_email_go_to_sign_in"),
            firstButtonAction = onOpenMailbox ?: {},
            secondButtonAction = onGoToSignIn ?: {},
            backAction = onDismiss ?: {},
        )
    }

    /**
     * The login-not-found message for password reset uses the generic error title and no icon,
     * with onOk on both paths.
     */
    override fun showResetLoginNotFound(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            description = normalize("auth_reset_password_login_not_found"),
            subtitleItems = emptyList(),
            iconId = null,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    /**
     * In this success dialog, back does nothing, so onOk runs only from the confirm button.
     */
    override fun showResetPasswordSuccess(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("auth_reset_password"),
            description = normalize("auth_reset_password_success"),
            subtitleItems = emptyList(),
            iconId = R.drawable.icon_success,
            confirmAction = onOk ?: {},
            backAction = {},
        )
    }

    override fun showResetPasswordFailure(
        context: Context,
        onRetry: (() -> Unit)?,
        onReport: ((String) -> Unit)?,
    ) {
        // onRetry is wired to both dismissAction and resetPinAction, so dismissing and the reset
        // button lead to the same caller code. onReport becomes callAction and receives the String
        // the support dialog passes. customerSupportManager is handed over as the support contact
        // provider.
        messageManager.showCustomerSupportMessage(
            context = context,
            title = normalize("auth_reset_password"),
            message = normalize("auth_reset_password_fail"),
            items = emptyList(),
            iconId = R.drawable.icon_fail,
            provider = customerSupportManager,
            dismissAction = onRetry ?: {},
            callAction = onReport ?: {},
            resetPinAction = onRetry ?: {},
        )
    }

    override fun showSessionExpired(context: Context, onOk: (() -> Unit)?) {
        // String.format is called without arguments, so only escape sequences such as %% in the
        // template are changed before the text is used as the description.
        val message =
            String.format(
                normalize("sso_session_expired"),
            )

        messageManager.showListOkMessage(
            context = context,
            title = "",
            description = message,
            subtitleItems = emptyList(),
            iconId = null,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    /**
     * The caller's message is shown as is, under the generic error title. Back is a no-op, so onOk
     * runs only from the confirm button.
     */
    override fun showLogoutReason(context: Context, logoutReasonMessage: String, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            description = logoutReasonMessage,
            subtitleItems = emptyList(),
            iconId = null,
            confirmAction = onOk ?: {},
            backAction = {},
        )
    }

    // SSO messages

    override fun showSsoGraphFailure(context: Context, ssoProvider: String, onOk: (() -> Unit)?) {
        // ssoProvider is the caller's label string, inserted into the template. Unlike
        // showSsoAlreadyRegistered, no toAuthProviderLabel mapping happens here.
        val message = String.format(
            normalize("sso_get_graph_failed"),
            ssoProvider,
        )
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            description = message,
            subtitleItems = emptyList(),
            iconId = null,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    /**
     * This matches showSsoGraphFailure, except that back is a no-op, so onOk fires only on
     * confirm.
     */
    override fun showSsoAccountDeleted(context: Context, ssoProvider: String, onOk: (() -> Unit)?) {
        val message = String.format(
            normalize("sso_account_deleted"),
            ssoProvider,
        )

        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            description = message,
            subtitleItems = emptyList(),
            iconId = null,
            confirmAction = onOk ?: {},
            backAction = {},
        )
    }

    override fun showSsoLoginNotAllowed(
        context: Context,
        ssoProvider: String,
        onRetry: (() -> Unit)?,
        onReport: ((String) -> Unit)?,
    ) {
        // ssoProvider is passed twice so the template can place the provider at two positions.
        // String.format ignores any arguments the template does not use.
        val message = String.format(
            normalize("sso_login_not_allowed"),
            ssoProvider,
            ssoProvider,
        )

        // Uses the same wiring as showResetPasswordFailure: onRetry for both dismiss and reset,
        // and onReport for the call action.
        messageManager.showCustomerSupportMessage(
            context = context,
            title = normalize("error"),
            message = message,
            items = emptyList(),
            iconId = R.drawable.icon_fail,
            provider = customerSupportManager,
            dismissAction = onRetry ?: {},
            callAction = onReport ?: {},
            resetPinAction = onRetry ?: {},
        )
    }

    override fun showSsoAlreadyRegistered(
        context: Context,
        authenticationType: IdentityProvider,
        onOk: (() -> Unit)?,
    ) {
        // Here the label is derived from the IdentityProvider value. It is then passed twice to
        // the template, as in showSsoLoginNotAllowed.
        val ssoProvider = authenticationType.toAuthProviderLabel()

        val formattedSsoMessage = String.format(
            normalize("auth_user_registered_with_sso"),
            ssoProvider,
            ssoProvider,
        )

        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            description = formattedSsoMessage,
            subtitleItems = emptyList(),
            iconId = null,
            confirmAction = onOk ?: {},
            backAction = onOk ?: {},
        )
    }

    override fun showSsoTestServerPicker(
        context: Context,
        onAlpha: (() -> Unit)?,
        onBeta: (() -> Unit)?,
        onProduction: (() -> Unit)?,
        onCancel: (() -> Unit)?,
    ) {
        // Each item pairs a normalized label with the caller's nullable callback as given, in the
        // order alpha, beta, production.
        val items = listOf(
            MessageActionItem(normalize("alpha"), onAlpha),
            MessageActionItem(normalize("beta"), onBeta),
            MessageActionItem(normalize("production"), onProduction),
        )

        // cancelableOnTouchOutside is false. onCancel is forwarded as given, null included, unlike
        // the callbacks elsewhere in this class, which are replaced by empty lambdas.
        messageManager.showActionItemsMessage(
            context = context,
            title = normalize("select_sso_test_server"),
            actionItems = items,
            cancelableOnTouchOutside = false,
            onCancelClick = onCancel,
        )
    }
}
