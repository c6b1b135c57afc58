/*
 * Shows each dialog through the injected MessageManager. Each one has a translated error or
 * warning title and a message built from a translation key through normalize, with the given names
 * formatted into the message's placeholders in argument order.
 */
package dialogs2

import android.content.Context
import app.dialog.MessageManager
import app.i18n.normalize
import org.koin.core.component.KoinComponent

class PartnerAuthDialogsImpl(
    private val messageManager: MessageManager,
): KoinComponent, PartnerAuthDialogs {
    /**
     * A null onOk is replaced by an empty lambda, so the OK button always has an action to run.
     */
    override fun showMissingDriverIdentityError(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("error"),
            normalize("volvo_finans_missing_driver_identity"),
            onOk ?: {},
        )
    }

    /**
     * The message is shown as given, without translation.
     */
    override fun showLoginFailedError(context: Context, loginFailInfo: String, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("error"),
            loginFailInfo,
            onOk ?: {},
        )
    }

    override fun showIncorrectDriverIdentityError(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("error"),
            normalize("volvo_finans_incorrect_driver_identity"),
            onOk ?: {},
        )
    }

    /**
     * The placeholders are filled with the registration number first, then the company twice.
     */
    override fun showNotDriverOfPartnerError(context: Context, partnerCompany: String, internalRegistrationNumber: String, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            normalize("error"),
            normalize("partner_integration_not_driver_of_partner").format(internalRegistrationNumber, partnerCompany, partnerCompany),
            onOk ?: {},
        )
    }

    override fun showDriverOfAnotherMachineError(
        context: Context,
        partnerCompany: String,
        internalRegistrationNumber: String,
        partnerRegistrationNumber: String,
        onOk: (() -> Unit)?,
    ) {
        // Four arguments in order: internal number, company, partner number, then company again.
        messageManager.showOkMessage(
            context,
            normalize("error"),
            normalize("partner_integration_driver_of_another_machine").format(internalRegistrationNumber, partnerCompany, partnerRegistrationNumber, partnerCompany),
            onOk ?: {},
        )
    }

    override fun showLogoutConfirmation(context: Context, partnerCompany: String, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        val message = normalize("partner_integration_logout_confirmation")
        // Both callbacks pass through as given, null included, unlike the OK dialogs.
        messageManager.showYesNoMessage(
            context,
            normalize("warning"),
            message.format(partnerCompany),
            onConfirm,
            onCancel,
        )
    }

    override fun showLoginCredentialsIncorrectError(
        context: Context,
        partnerCompany: String,
        extraInfo: String?,
        onOk: (() -> Unit)?,
    ) {
        // The company is passed twice, for the text's first two placeholders.
        val message = normalize("partner_integration_login_credentials_incorrect").format(partnerCompany, partnerCompany)
        // Extra info that is present and not empty goes on a new line below the message. Null or
        // empty extra info shows the message alone.
        messageManager.showOkMessage(
            context,
            normalize("error"),
            extraInfo?.takeIf { it.isNotEmpty() }?.let { "$message\n$it" } ?: message,
            onOk ?: {},
        )
    }
}
