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
 * Maps each auth outcome to a MessageManager dialog with texts resolved through normalize().
 * Unless a method says otherwise, onOk is also passed as onDismiss, so closing the dialog without
 * pressing OK runs the same follow-up.
 */
class AuthMessagesImpl(
    private val messageManager: MessageManager,
    private val customerSupportManager: SupportContactProvider,
) : AuthMessages, KoinComponent {

    override fun showIncorrectCredentials(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            message = normalize("auth_incorrect_credentials"),
            highlightedList = emptyList(),
            resId = R.drawable.icon_fail,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showEnterLoginError(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            message = normalize("auth_enter_login"),
            highlightedList = emptyList(),
            resId = null,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showEnterPassword(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            message = normalize("auth_enter_password"),
            highlightedList = emptyList(),
            resId = null,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showEmailMissing(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            message = normalize("create_account_email_missing_message"),
            highlightedList = emptyList(),
            resId = null,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showEmailNotValid(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            message = normalize("create_account_email_not_valid_message"),
            highlightedList = emptyList(),
            resId = null,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showUserNameMissing(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            message = normalize("create_account_user_name_missing_message"),
            highlightedList = emptyList(),
            resId = null,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showNoModuleSelected(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            message = normalize("create_account_no_module_selected_message"),
            highlightedList = emptyList(),
            resId = null,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showInvalidEmail(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_email_invalid_email_title"),
            message = normalize("create_account_email_invalid_email_description"),
            highlightedList = emptyList(),
            resId = R.drawable.icon_fail,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showDomainNotAllowed(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_email_domain_not_allowed_title"),
            message = normalize("create_account_email_domain_not_allowed_description"),
            highlightedList = emptyList(),
            resId = R.drawable.icon_fail,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showDeviceNotFound(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("device_not_found_title"),
            message = normalize("device_not_found_message"),
            highlightedList = emptyList(),
            resId = null,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showDeviceStatusNotAllowed(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_device_status_not_allowed_for_creating_title"),
            message = normalize("create_account_device_status_not_allowed_for_creating_description"),
            highlightedList = emptyList(),
            resId = R.drawable.icon_fail,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    /**
     * onDismiss is null here. Dismissing closes the dialog without running onOk; only the OK
     * button continues the flow.
     */
    override fun showSeveralDevicesFound(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            message = normalize("create_account_device_found_several_devices_message"),
            highlightedList = emptyList(),
            resId = null,
            onOk = onOk,
            onDismiss = null,
        )
    }

    override fun showDeviceAlreadyUsed(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_device_already_used_for_creating_title"),
            message = normalize("create_account_device_already_used_for_creating_description"),
            highlightedList = emptyList(),
            resId = R.drawable.icon_fail,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showUserAlreadyExists(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_email_user_already_exists_title"),
            message = normalize("create_account_email_user_already_exists_description"),
            highlightedList = emptyList(),
            resId = R.drawable.icon_fail,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showUserAlreadyExistsSso(
        context: Context,
        authenticationType: IdentityProvider?,
        onGoToSignIn: (() -> Unit)?,
        onDismiss: (() -> Unit)?,
    ) {
        // This default text assumes a login/password account. It stays in place when the provider
        // is null or not one of the four matched below.
        var descriptionRes = normalize("create_account_email_user_already_exists_login_password_description")
        var highlightedList: List<HighlightedText> = emptyList()

        if (authenticationType != null) {
            when (authenticationType) {
                // Only these four providers switch to the SSO wording. Any other value falls to
                // else and keeps the default text and an empty highlight list.
                IdentityProvider.microsoft,
                IdentityProvider.okta,
                IdentityProvider.ping,
                IdentityProvider.curity,
                -> {
                    // The same label is both formatted into the message and listed for bolding, so
                    // both uses must stay the same string.
                    val providerLabel = toAuthProviderLabel(authenticationType)
                    descriptionRes = String.format(
                        normalize("create_account_email_user_already_exists_sso_description"),
                        providerLabel,
                    )
                    highlightedList = listOf(HighlightedText(providerLabel, shouldBold = true))
                }
                else -> Unit
            }
        }

        // Single-button layout: buttonEnd and onOkEnd are null, so only "go to sign in" is
        // offered. Dismissing runs onDismiss, not onGoToSignIn.
        messageManager.showListDetailsMessage(
            context = context,
            title = normalize("create_account_email_user_already_exists_title"),
            message = descriptionRes,
            highlightedList = highlightedList,
            resId = R.drawable.icon_success,
            buttonStart = normalize("create_account_email_go_to_sign_in"),
            buttonEnd = null,
            onOkStart = onGoToSignIn,
            onOkEnd = null,
            onDismiss = onDismiss,
        )
    }

    /**
     * The translated text must hold exactly one placeholder for the email. A text with more
     * argument specifiers makes String.format throw. The same email is bolded through the
     * highlight list.
     */
    override fun showDriverWithLoginCreated(context: Context, userEmail: String, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_email_user_created_successfully_title"),
            message = String.format(
                normalize("create_account_email_user_created_successfully_by_admin_for_driver_with_login_description"),
                userEmail,
            ),
            highlightedList = listOf(HighlightedText(userEmail, shouldBold = true)),
            resId = R.drawable.icon_success,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    /**
     * Same shape as the email variant, but the user name fills the single placeholder and is the
     * bolded text.
     */
    override fun showDriverCreatedByAdmin(context: Context, userName: String, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_email_user_created_successfully_title"),
            message = String.format(
                normalize("create_account_email_user_created_successfully_by_admin_for_driver_description"),
                userName,
            ),
            highlightedList = listOf(HighlightedText(userName, shouldBold = true)),
            resId = R.drawable.icon_success,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showCreatingNoAccess(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_device_account_creating_no_access_title"),
            message = normalize("create_account_device_account_creating_no_access_description"),
            highlightedList = emptyList(),
            resId = R.drawable.icon_fail,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showCreatingNotAllowed(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("create_account_device_account_creating_not_allowed_title"),
            message = normalize("create_account_device_account_creating_not_allowed_description"),
            highlightedList = emptyList(),
            resId = R.drawable.icon_fail,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showEmailUserCreated(
        context: Context,
        userEmail: String,
        onOpenMailbox: (() -> Unit)?,
        onGoToSignIn: (() -> Unit)?,
        onDismiss: (() -> Unit)?,
    ) {
        // Two actions: the start button runs onOpenMailbox and the end button runs onGoToSignIn.
        // Dismissal has its own callback and triggers neither.
        messageManager.showListDetailsMessage(
            context = context,
            title = normalize("create_account_email_user_created_successfully_title"),
            message = String.format(normalize("create_account_email_user_created_successfully_description"), userEmail),
            highlightedList = listOf(HighlightedText(userEmail, shouldBold = true)),
            resId = R.drawable.icon_success,
            buttonStart = normalize("create_account_email_open_mailbox"),
            buttonEnd = normalize("create_account_email_go_to_sign_in"),
            onOkStart = onOpenMailbox,
            onOkEnd = onGoToSignIn,
            onDismiss = onDismiss,
        )
    }

    override fun showResetLoginNotFound(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            message = normalize("auth_reset_password_login_not_found"),
            highlightedList = emptyList(),
            resId = null,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    /**
     * onDismiss is null, so the success follow-up runs only when OK is pressed.
     */
    override fun showResetPasswordSuccess(context: Context, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("auth_reset_password"),
            message = normalize("auth_reset_password_success"),
            highlightedList = emptyList(),
            resId = R.drawable.icon_success,
            onOk = onOk,
            onDismiss = null,
        )
    }

    override fun showResetPasswordFailure(
        context: Context,
        onRetry: (() -> Unit)?,
        onReport: ((String) -> Unit)?,
    ) {
        // onRetry is passed as both onCancel and onRetry, so cancelling the support dialog also
        // takes the retry path.
        messageManager.showCustomerSupportMessage(
            context = context,
            title = normalize("auth_reset_password"),
            message = normalize("auth_reset_password_fail"),
            highlightedList = emptyList(),
            iconRes = R.drawable.icon_fail,
            customerSupportManager = customerSupportManager,
            onCancel = onRetry,
            onReport = onReport,
            onRetry = onRetry,
        )
    }

    override fun showSessionExpired(context: Context, onOk: (() -> Unit)?) {
        // Formatting with no arguments still resolves escapes such as %%. A translation containing
        // an argument specifier would throw MissingFormatArgumentException here.
        val message =
            String.format(
                normalize("sso_session_expired"),
            )

        // Shown without a title; the message carries the whole notice.
        messageManager.showListOkMessage(
            context = context,
            title = null,
            message = message,
            highlightedList = emptyList(),
            resId = null,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    /**
     * The reason text is shown verbatim. onDismiss is null, so onOk runs only from the OK button.
     */
    override fun showLogoutReason(context: Context, logoutReasonMessage: String, onOk: (() -> Unit)?) {
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            message = logoutReasonMessage,
            highlightedList = emptyList(),
            resId = null,
            onOk = onOk,
            onDismiss = null,
        )
    }

    // SSO messages

    override fun showSsoGraphFailure(context: Context, ssoProvider: String, onOk: (() -> Unit)?) {
        // ssoProvider is used as the caller gives it. showSsoAlreadyRegistered instead maps an
        // IdentityProvider to its label.
        val message = String.format(
            normalize("sso_get_graph_failed"),
            ssoProvider,
        )
        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            message = message,
            highlightedList = emptyList(),
            resId = null,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    /**
     * onDismiss is null. Closing the dialog without OK skips onOk.
     */
    override fun showSsoAccountDeleted(context: Context, ssoProvider: String, onOk: (() -> Unit)?) {
        val message = String.format(
            normalize("sso_account_deleted"),
            ssoProvider,
        )

        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            message = message,
            highlightedList = emptyList(),
            resId = null,
            onOk = onOk,
            onDismiss = null,
        )
    }

    override fun showSsoLoginNotAllowed(
        context: Context,
        ssoProvider: String,
        onRetry: (() -> Unit)?,
        onReport: ((String) -> Unit)?,
    ) {
        // The provider is passed twice to fill two placeholders. String.format ignores surplus
        // arguments but throws if the translation has more specifiers than this.
        val message = String.format(
            normalize("sso_login_not_allowed"),
            ssoProvider,
            ssoProvider,
        )

        // Same wiring as the reset-password failure: cancelling runs onRetry.
        messageManager.showCustomerSupportMessage(
            context = context,
            title = normalize("error"),
            message = message,
            highlightedList = emptyList(),
            iconRes = R.drawable.icon_fail,
            customerSupportManager = customerSupportManager,
            onCancel = onRetry,
            onReport = onReport,
            onRetry = onRetry,
        )
    }

    override fun showSsoAlreadyRegistered(
        context: Context,
        authenticationType: IdentityProvider,
        onOk: (() -> Unit)?,
    ) {
        // The label is computed once and fills both placeholders of the translated message.
        val ssoProvider = toAuthProviderLabel(authenticationType)

        val formattedSsoMessage = String.format(
            normalize("auth_user_registered_with_sso"),
            ssoProvider,
            ssoProvider,
        )

        messageManager.showListOkMessage(
            context = context,
            title = normalize("error"),
            message = formattedSsoMessage,
            highlightedList = emptyList(),
            resId = null,
            onOk = onOk,
            onDismiss = onOk,
        )
    }

    override fun showSsoTestServerPicker(
        context: Context,
        onAlpha: (() -> Unit)?,
        onBeta: (() -> Unit)?,
        onProduction: (() -> Unit)?,
        onCancel: (() -> Unit)?,
    ) {
        // List order sets the display order. horizontal = false stacks the items vertically.
        val items = listOf(
            MessageActionItem(normalize("alpha"), onAlpha),
            MessageActionItem(normalize("beta"), onBeta),
            MessageActionItem(normalize("production"), onProduction),
        )

        messageManager.showActionItemsMessage(
            context = context,
            title = normalize("select_sso_test_server"),
            items = items,
            horizontal = false,
            onDismiss = onCancel,
        )
    }
}
