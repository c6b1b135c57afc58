/*
 * Builds each vehicle-login message from keys passed through normalize and hands it to
 * MessageManager for display. Choice messages go through showListDetailsMessage with a title, a
 * formatted body, bold highlights, an optional icon, two button labels and callbacks. Outcome
 * messages go through showListOkMessage with a success or fail icon. Each method only forwards its
 * callbacks, so the caller decides what follows a button press. Values such as the machine text
 * are always format arguments, never templates, so a '%' inside them is not read as a placeholder.
 */
package app.dialogs

import android.content.Context
import app.dialog.MessageManager
import app.i18n.normalize
import app.model.HighlightedText
import app.support2.SupportContactProvider
import com.tortevio.vallevel.R
import org.koin.core.component.KoinComponent

class VehicleLoginDialogsImpl(
    private val messageManager: MessageManager,
    private val customerSupportManager: SupportContactProvider
): VehicleLoginDialogs, KoinComponent {

    /**
     * The machine text is substituted into the template and also listed as a bold highlight. For
     * example, a template "Log out from %s?" with "ABC-123" gives "Log out from ABC-123?", with
     * "ABC-123" marked bold.
     */
    override fun showLogOutConfirmation(context: Context, machineRepresentation: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
        val message = normalize("vehicle_login_log_out_as_driver_confirmation").format(machineRepresentation)
        // onCancel fills both trailing callback slots, so either cancel path the manager invokes
        // leads to the same caller code. The null goes in the icon position, so no icon is passed.
        messageManager.showListDetailsMessage(
            context,
            normalize("confirmation"),
            message,
            listOf(HighlightedText(machineRepresentation, shouldBold = true)),
            null,
            normalize("yes_continue"),
            normalize("no_skip_for_now"),
            onConfirm,
            onCancel,
            onCancel
        )
    }

    override fun showLogOutReport(context: Context, machineRepresentation: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
        messageManager.showListDetailsMessage(
            context,
            normalize("information"),
            normalize("report_log_out_as_driver_message").format(machineRepresentation),
            listOf(HighlightedText(machineRepresentation, shouldBold = true)),
            null,
            normalize("yes_continue"),
            normalize("no_skip_for_now"),
            onConfirm,
            onCancel,
            onCancel
        )
    }

    /**
     * Two highlights are passed in the same order as the two format arguments; the template
     * decides where each one appears.
     */
    override fun showBraroVelReport(context: Context, machineRepresentation: String, partnerCompany: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
        messageManager.showListDetailsMessage(
            context,
            normalize("information"),
            normalize("partner_integration_report_log_out_as_driver_message").format(machineRepresentation, partnerCompany),
            listOf(
                HighlightedText(machineRepresentation, shouldBold = true),
                HighlightedText(partnerCompany, shouldBold = true)
            ),
            null,
            normalize("yes_continue"),
            normalize("no_skip_for_now"),
            onConfirm,
            onCancel,
            onCancel
        )
    }

    override fun showSetAsDriverConfirmation(context: Context, machineRepresentation: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
        messageManager.showListDetailsMessage(
            context,
            normalize("confirmation"),
            normalize("set_as_driver_confirmation").format(machineRepresentation),
            listOf(HighlightedText(machineRepresentation, shouldBold = true)),
            null,
            normalize("yes_continue"),
            normalize("no_skip_for_now"),
            onConfirm,
            onCancel,
            onCancel
        )
    }

    /**
     * Both the confirm and back callbacks are onDone, so the flow continues the same way whether
     * the message is closed by its button or by going back.
     */
    override fun showSetAsDriverSuccess(context: Context, machineRepresentation: String, onDone: () -> Unit) {
        messageManager.showListOkMessage(
            context,
            normalize("congratulations"),
            normalize("vehicle_login_did_set_as_driver_message").format(machineRepresentation),
            listOf(HighlightedText(machineRepresentation, shouldBold = true)),
            R.drawable.icon_success,
            onDone,
            onDone
        )
    }

    /**
     * Same shape as the confirmation messages, but the confirm button carries the send-email
     * label.
     */
    override fun showDriverAlreadyExists(context: Context, machineRepresentation: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
        messageManager.showListDetailsMessage(
            context,
            normalize("information"),
            normalize("vehicle_login_driver_already_exists").format(machineRepresentation),
            listOf(HighlightedText(machineRepresentation, shouldBold = true)),
            null,
            normalize("vehicle_login_send_email_button"),
            normalize("no_skip_for_now"),
            onConfirm,
            onCancel,
            onCancel
        )
    }

    /**
     * The confirm button uses the install-device label; the device code is both the format
     * argument and the bold highlight.
     */
    override fun showDeviceNotInstalled(context: Context, deviceCode: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
        messageManager.showListDetailsMessage(
            context,
            normalize("information"),
            normalize("vehicle_login_device_not_installed").format(deviceCode),
            listOf(HighlightedText(deviceCode, shouldBold = true)),
            null,
            normalize("vehicle_login_install_device_button"),
            normalize("no_skip_for_now"),
            onConfirm,
            onCancel,
            onCancel
        )
    }

    override fun showDeviceCodeNoAccess(context: Context, deviceCode: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
        // Formats in two stages: the device-code fragment first, then that whole fragment as the
        // argument of the shared no-access template. For example, fragment "device %s" with "D42"
        // gives "device D42", and "No access to %s." then becomes "No access to device D42."; only
        // "D42" is highlighted.
        val msgTmp = normalize("vehicle_login_device_code_addition").format(deviceCode)
        val message = normalize("vehicle_login_no_access").format(msgTmp)
        messageManager.showListDetailsMessage(
            context,
            normalize("information"),
            message,
            listOf(HighlightedText(deviceCode, shouldBold = true)),
            null,
            normalize("vehicle_login_send_email_button"),
            normalize("no_skip_for_now"),
            onConfirm,
            onCancel,
            onCancel
        )
    }

    override fun showRegistrationNumberNoAccess(context: Context, registrationNumber: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
        // Uses the same two-stage formatting as showDeviceCodeNoAccess with the same no-access
        // template, so the two messages differ only in the inner fragment.
        val msgTmp = normalize("vehicle_login_registration_number_addition").format(registrationNumber)
        val message = normalize("vehicle_login_no_access").format(msgTmp)
        messageManager.showListDetailsMessage(
            context,
            normalize("information"),
            message,
            listOf(HighlightedText(registrationNumber, shouldBold = true)),
            null,
            normalize("vehicle_login_send_email_button"),
            normalize("no_skip_for_now"),
            onConfirm,
            onCancel,
            onCancel
        )
    }

    /**
     * No value is inserted, so the highlight list is empty and the message key is used without
     * formatting.
     */
    override fun showEmailSentToAdmin(context: Context, onDone: () -> Unit) {
        messageManager.showListOkMessage(
            context,
            normalize("information"),
            normalize("vehicle_login_did_send_email_to_admin_message"),
            listOf(),
            R.drawable.icon_success,
            onDone,
            onDone
        )
    }

    override fun showEmailNotSentToAdmin(context: Context, onDone: () -> Unit) {
        messageManager.showListOkMessage(
            context,
            normalize("error"),
            normalize("vehicle_login_did_not_send_email_to_admin_message"),
            listOf(),
            R.drawable.icon_fail,
            confirmAction = onDone,
            backAction = onDone
        )
    }

    override fun showDeviceNotFound(context: Context, onDone: () -> Unit) {
        messageManager.showListOkMessage(
            context,
            normalize("device_not_found_title"),
            normalize("device_not_found_message"),
            listOf(),
            R.drawable.icon_fail,
            confirmAction = onDone,
            backAction = onDone
        )
    }

    /**
     * This is the only choice message here that passes an icon: the fail icon sits in the slot the
     * others leave null, and the confirm button offers device installation.
     */
    override fun showVehicleNotFound(context: Context, registrationNumber: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
        messageManager.showListDetailsMessage(
            context,
            normalize("error"),
            normalize("vehicle_login_vehicle_not_found").format(registrationNumber),
            listOf(HighlightedText(registrationNumber, shouldBold = true)),
            R.drawable.icon_fail,
            normalize("vehicle_login_install_device_button"),
            normalize("no_skip_for_now"),
            onConfirm,
            onCancel,
            onCancel
        )
    }
}
