/*
 * Turns each tool-related dialog request into a single call on the message manager, choosing its
 * title, message and buttons. Texts are looked up by key through normalize, and some messages are
 * built with String.format from a localized template and a runtime value such as the
 * background-location option label, a tool description or the Bluetooth permission name. OK-style
 * and settings-style dialogs get an empty lambda in place of a null callback, while yes/no dialogs
 * pass the nullable callbacks through unchanged. No state is kept between calls; the Context is
 * supplied on each call.
 */
package app.tools.dialogs

import android.content.Context
import android.os.Build
import app.dialog.MessageManager
import app.i18n.normalize
import app.model.HighlightedText
import app.support2.SupportContactProvider
import org.koin.core.component.KoinComponent

/**
 * The support contact provider supplies the support-call text appended to the not-found message
 * and the phone number shown with it.
 */
class DefaultToolDialogs(
    private val messageManager: MessageManager,
    private val customerSupportManager: SupportContactProvider
) : ToolDialogs, KoinComponent {

    // The system label is only available from Android 11; older versions use a localized fallback
    private fun getBackgroundLocationOptionLabel(context: Context): String {
        // From API 30 the label is read from PackageManager, so it matches the wording the system
        // settings show for the background location choice in the device language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val backgroundLocationPermissionOptionName = context.packageManager.getBackgroundPermissionOptionLabel()
            return backgroundLocationPermissionOptionName.toString()
        }

        return "background_location_service_option".normalize()
    }

    /**
     * This permission name is inserted into both Bluetooth messages and, in the usage info dialog,
     * also bolded as a highlighted span.
     */
    private fun getBluetoothScanPermissionText(): String {
        return "bluetooth_scan_permission_representation".normalize()
    }

    override fun showDeleteToolConfirmation(
        context: Context,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        messageManager.showYesNoMessage(
            context,
            "warning".normalize(),
            "delete_tool_confirmation".normalize(),
            onConfirm,
            onCancel
        )
    }

    override fun showTelvoRoNotInstalled(
        context: Context,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        messageManager.showYesNoMessage(
            context,
            "tool_unit_not_installed".normalize(),
            "tool_unit_not_installed_message".normalize(),
            onConfirm,
            onCancel
        )
    }

    override fun showMissingNameError(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            "missing_data".normalize(),
            "tool_link_error_no_name_message".normalize(),
            onOk ?: {}
        )
    }

    override fun showIncorrectAddressError(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            "incorrect_data".normalize(),
            "tool_link_incorrect_address_message".normalize(),
            onOk ?: {}
        )
    }

    /**
     * Inserts the background-location label into the localized template and records that same
     * label as a bold span. With Bluetooth, a second paragraph after a blank line is appended and
     * its permission name added as a second span, so the list holds one or two entries.
     */
    override fun showLocationUsageInfo(context: Context, withBluetooth: Boolean, onOk: (() -> Unit)?) {
        val locationPermissionTitle = getBackgroundLocationOptionLabel(context)
        val locationPermissionTitleSpan = HighlightedText(locationPermissionTitle, shouldBold = true)

        val locationText = "my_tools_location_usage_message".normalize()
        // The template must carry at most one format specifier; with more, String.format throws,
        // because only one argument is supplied.
        var message = String.format(locationText, locationPermissionTitle)

        val highlightedTexts = mutableListOf(locationPermissionTitleSpan)

        if (withBluetooth) {
            val permissionName = getBluetoothScanPermissionText()
            val bluetoothText = "my_tools_bluetooth_scan_permission_required".normalize()
            val bluetoothInstruction = String.format(bluetoothText, permissionName)
            val permissionNameSpan = HighlightedText(permissionName, shouldBold = true)
            message += "\n\n$bluetoothInstruction"
            highlightedTexts.add(permissionNameSpan)
        }

        // The null argument is passed as given, and onOk (or a no-op when it is null) fills both
        // callback positions, so either one runs the same action.
        messageManager.showListOkMessage(
            context,
            "information".normalize(),
            message,
            highlightedTexts,
            null,
            onOk ?: {},
            onOk ?: {}
        )
    }

    override fun showTelvoRoNotFound(
        context: Context,
        onAdd: (() -> Unit)?,
        onCall: ((String) -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        // The localized not-found text goes to the support provider, which appends the
        // support-call wording before it is displayed.
        val message = customerSupportManager.appendSupportCallText("tool_unit_not_found_message".normalize())

        messageManager.showOkCallMessage(
            context,
            "tool_unit_not_found".normalize(),
            message,
            customerSupportManager.compactPhoneNumber,
            onAdd,
            onCall,
            onCancel
        )
    }

    override fun showReplaceTelvoRoConfirmation(
        context: Context,
        toolDescription: String,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        // toolDescription fills the specifier in both templates; because it is a format argument,
        // any % inside it is printed literally rather than parsed.
        val title = String.format("tool_replace_tool_unit_in".normalize(), toolDescription)
        val message = String.format("tool_replace_tool_unit_confirm_message".normalize(), toolDescription)

        messageManager.showYesNoMessage(
            context,
            title,
            message,
            onConfirm,
            onCancel
        )
    }

    override fun showMissingAddressError(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            "missing_data".normalize(),
            "tool_link_error_no_address_message".normalize(),
            onOk ?: {}
        )
    }

    override fun showOutOfOrderReasonMissingError(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            "error".normalize(),
            "tool_out_of_order_reason_missing_message".normalize(),
            onOk ?: {}
        )
    }

    override fun showCategoryMissingError(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            "error".normalize(),
            "tool_category_missing_message".normalize(),
            onOk ?: {}
        )
    }

    override fun showReplacementTelvoRoDialog(
        context: Context,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        // A three-button dialog in which only continue and cancel carry actions: the middle button
        // gets an empty label and a no-op. onCancel appears twice, once defaulted to a no-op for
        // the cancel button and once, still nullable, as the last argument.
        messageManager.showPositiveNeutralNegativeMessage(
            context,
            "tool_replacement_tool_unit_title".normalize(),
            "tool_replacement_tool_unit_message".normalize(),
            "continue_title".normalize(),
            onConfirm ?: {},
            "",
            {},
            "cancel".normalize(),
            onCancel ?: {},
            onCancel
        )
    }

    override fun showEnableBluetoothDialog(
        context: Context,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        messageManager.showOkSettingsMessage(
            context,
            "warning".normalize(),
            "my_tools_enable_bluetooth_service".normalize(),
            onConfirm ?: {},
            onCancel ?: {}
        )
    }

    override fun showHomeLocationMissingError(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            "error".normalize(),
            "tool_home_location_missing_message".normalize(),
            onOk ?: {}
        )
    }

    override fun showExitWithoutChangesConfirmation(
        context: Context,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        messageManager.showYesNoMessage(
            context,
            "warning".normalize(),
            "exit_without_changes".normalize(),
            onConfirm,
            onCancel
        )
    }

    /**
     * The caller's message is shown as passed, without normalize; only the title is localized.
     */
    override fun showWarningMessage(
        context: Context,
        message: String,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        messageManager.showYesNoMessage(
            context,
            "warning".normalize(),
            message,
            onConfirm,
            onCancel
        )
    }

    /**
     * Repeats the location part of showLocationUsageInfo, but joins the Bluetooth instruction with
     * a single space instead of a blank line, sets no bold spans and shows a settings-style
     * dialog.
     */
    override fun showEnableLocationServiceDialog(
        context: Context,
        withBluetooth: Boolean,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        val locationPermissionTitle = getBackgroundLocationOptionLabel(context)
        val locationMessageTemplate = "my_tools_enable_location_service".normalize()

        var message = String.format(locationMessageTemplate, locationPermissionTitle)

        if (withBluetooth) {
            val permissionName = getBluetoothScanPermissionText()
            val bluetoothText = "my_tools_bluetooth_scan_permission_required".normalize()
            val bluetoothInstruction = String.format(bluetoothText, permissionName)

            message += " $bluetoothInstruction"
        }

        messageManager.showOkSettingsMessage(
            context,
            "warning".normalize(),
            message,
            onConfirm ?: {},
            onCancel ?: {}
        )
    }
}
