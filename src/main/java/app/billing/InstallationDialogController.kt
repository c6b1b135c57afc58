/*
 * Maps each situation in the device installation flow to one MessageManager call, building the
 * dialog text from normalize strings, sometimes filled in with String.format, and handing the
 * caller's callbacks straight through. Error dialogs that offer support run their text through
 * customerSupportManager.appendSupportCallText and pass compactPhoneNumber to showOkCallMessage so
 * the dialog can offer a call. The class keeps no state beyond its three constructor
 * collaborators, so the methods can be called in any order; each shows one dialog and leaves what
 * happens next to the callbacks. The private deviceAlreadyInstalledMessage supplies the shared
 * wording for the already-installed cases.
 */
package app.billing

import android.content.Context
import android.text.InputType
import app.device.Device
import app.dialog.MessageActionItem
import app.dialog.MessageManager
import app.fleet2.LeasingCompany
import app.i18n.normalize
import app.model.HighlightedText
import app.support2.SupportContactProvider
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.installationmodule.recommendeddeviceforinstall.RecommendedDeviceForInstallFragment
import org.koin.core.component.KoinComponent
import partner.PartnerManager

/**
 * Shows the dialogs of the device installation flow.
 */
class InstallationDialogController(
    private val messageManager: MessageManager,
    private val customerSupportManager: SupportContactProvider,
    private val braroVelManager: PartnerManager
) : BillingOperations, KoinComponent {

    /**
     * Passes no cancel callback, unlike handleResult and launchPurchaseFlow, so only OK and
     * failure reach the caller.
     */
    override fun refreshPurchases(context: Context, onOk: (() -> Unit)?, onFailure: ((String) -> Unit)?) {
        // Installation failed, offers to call support
        val message = customerSupportManager.appendSupportCallText(normalize("do_installation_failed"))
        // The support-appended text is the message, and the error text is the title; onOk and
        // onFailure are forwarded unchanged.
        messageManager.showOkCallMessage(context, normalize("error"), message, customerSupportManager.compactPhoneNumber, onOk, onFailure)
    }

    /**
     * machineDescription fills the pattern's format specifier. String.format uses the default
     * locale, and a pattern with more specifiers than arguments throws
     * MissingFormatArgumentException; this holds for every format call in this class.
     */
    override fun showPaywall(context: Context, machineDescription: String, onOk: (() -> Unit)?, onFailure: ((String) -> Unit)?) {
        // No access to the machine
        val message = String.format(normalize("install_machine_access_denied"), machineDescription)
        // Formatting happens before appendSupportCallText, so only the base text is used as the
        // format pattern. An explicit null goes where other calls pass a cancel callback.
        messageManager.showOkCallMessage(context, normalize("error"), customerSupportManager.appendSupportCallText(message), customerSupportManager.compactPhoneNumber, onOk, onFailure, null)
    }

    override fun handleResult(context: Context, onOk: (() -> Unit)?, onFailure: ((String) -> Unit)?, onCancel: (() -> Unit)?) {
        // User is not allowed to install
        val message = customerSupportManager.appendSupportCallText(normalize("not_allowed_to_install"))
        // This is the seven-argument form, and onCancel is the last argument.
        messageManager.showOkCallMessage(context, normalize("error"), message, customerSupportManager.compactPhoneNumber, onOk, onFailure, onCancel)
    }

    override fun launchPurchaseFlow(context: Context, onOk: (() -> Unit)?, onFailure: ((String) -> Unit)?, onCancel: (() -> Unit)?) {
        // No access to MyTools, offers to call support
        val message = customerSupportManager.appendSupportCallText(normalize("cannot_access_to_mytools_message"))
        // Same support-call layout as the error dialogs, but titled with the warning text.
        messageManager.showOkCallMessage(context, normalize("warning"), message, customerSupportManager.compactPhoneNumber, onOk, onFailure, onCancel)
    }

    override fun consumePurchases(context: Context, machineDescription: String, partnerCompanyTypes: List<LeasingCompany>, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Moving a device from a vehicle with partner integration
        var message = normalize("move_device_for_vehicle_with_partner_integration_message")
        // Two arguments fill the pattern in order: the description, then the partner names as
        // joined by braroVelManager.formatCompanyNames. An empty partnerCompanyTypes list is still
        // passed on.
        message = String.format(
            message,
            machineDescription,
            braroVelManager.formatCompanyNames(partnerCompanyTypes)
        )

        // onConfirm and onCancel fill the OK dialog's two callback slots.
        messageManager.showOkMessage(context, normalize("warning"), message, onConfirm, onCancel)
    }

    /**
     * The fragment receives the device and all three callbacks. Confirming, picking another device
     * and cancelling are decided inside it, not here.
     */
    override fun processOrder(context: Context, device: Device, onConfirm: (() -> Unit)?, onDeviceSelected: ((Device) -> Unit)?, onCancel: (() -> Unit)?) {
        // Suggest a recommended device
        messageManager.showBottomSheetMessage(context, RecommendedDeviceForInstallFragment(device, onConfirm, onDeviceSelected, onCancel))
    }

    override fun purchaseItem(context: Context, deviceCode: String, onOk: (() -> Unit)?, onFailure: ((String) -> Unit)?) {
        // Installing the device failed
        val message = String.format(normalize("install_device_failure"), deviceCode)
        // deviceCode is formatted in first, and only then is the support text appended.
        messageManager.showOkCallMessage(context, normalize("error"), customerSupportManager.appendSupportCallText(message), customerSupportManager.compactPhoneNumber, onOk, onFailure)
    }

    /**
     * The title comes from deviceAlreadyInstalledMessage(s), so a null or empty s gives the
     * generic wording. Edit and move get labels and actions, the third button gets an empty label
     * and a null action, and onDismiss is the final argument.
     */
    override fun finalizeOrder(context: Context, s: String?, onEditVehicle: (() -> Unit)?, onMelreFen: (() -> Unit)?, onDismiss: (() -> Unit)?) {
        // Device already installed: edit the vehicle or move the device
        messageManager.showPositiveNeutralNegativeMessage(context, deviceAlreadyInstalledMessage(s),
            normalize("move_device_to_another_vehicle_message"), normalize("edit_vehicle_button"), onEditVehicle,
            normalize("move_device_button"), onMelreFen,
            "", null, onDismiss)
    }

    override fun sendReceipt(context: Context, machineDescription: String, onOk: (() -> Unit)?) {
        // Device replaced successfully
        val title = String.format(normalize("replace_current_device_in"), machineDescription)
        // Title and message both embed machineDescription but come from different patterns.
        val message = String.format(normalize("replace_device_successful_message"), machineDescription)
        // onOk is passed for both callback parameters, so whichever one MessageManager invokes,
        // the caller gets onOk.
        messageManager.showOkMessage(context, title, message, onOk, onOk)
    }

    /**
     * Same layout as finalizeOrder, but all three buttons are used, in argument order edit, shelf,
     * move, with onDismiss last.
     */
    override fun startRestore(context: Context, s: String?, onEditVehicle: (() -> Unit)?, onMelreFen: (() -> Unit)?, onShelfDevice: (() -> Unit)?, onDismiss: (() -> Unit)?) {
        // Move current or shelf it
        messageManager.showPositiveNeutralNegativeMessage(context, deviceAlreadyInstalledMessage(s),
            normalize("move_device_to_another_vehicle_or_set_to_shelfted_message"),
            normalize("edit_vehicle_button"), onEditVehicle,
            normalize("shelf_device_button"), onShelfDevice,
            normalize("move_device_button"), onMelreFen,
            onDismiss)
    }

    override fun startConnection(context: Context, currentDeviceCode: String, newDeviceCode: String, machineDescription: String, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Replace current device
        var title = normalize("replace_device_in")
        // The title pattern takes only the machine description.
        title = String.format(title, machineDescription)

        var message = normalize("replace_device_confirmation_dialog")
        // Arguments fill the specifiers in order. For example, current "D1", new "D2" and "Truck
        // 7" give D1 in the first slot, D2 in the second and Truck 7 in the third, unless the
        // pattern uses explicit indices.
        message = String.format(message, currentDeviceCode, newDeviceCode, machineDescription)

        messageManager.showYesNoMessage(context, title, message, onConfirm, onCancel)
    }

    /**
     * Unlike startConnection, only the existing device code and the machine are named, so the
     * pattern gets two arguments.
     */
    override fun validateLicense(context: Context, deviceCode: String, machineDescription: String, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Replace the device
        var title = normalize("replace_current_device_in")
        // Same title pattern sendReceipt uses, here for a confirmation rather than a success
        // notice.
        title = String.format(title, machineDescription)

        var message = normalize("replace_device_current_confirmation_dialog")
        message = String.format(message, deviceCode, machineDescription)

        messageManager.showYesNoMessage(context, title, message, onConfirm, onCancel)
    }

    /**
     * This plain version offers no support call. queryProductDetails uses the same title text with
     * the support call added.
     */
    override fun checkEntitlement(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Device not found
        messageManager.showOkMessage(context, normalize("device_not_found_title"), normalize("device_not_found_message"), onConfirm, onCancel)
    }

    override fun restoreSubscriptions(context: Context, deviceCode: String, currentMachineDescription: String, newMachineDescription: String, onConfirm: (() -> Unit)?) {
        // Device moved successfully
        var message = normalize("move_device_success")
        // The order is deviceCode, then the source machine, then the destination machine.
        message = String.format(message, deviceCode, currentMachineDescription, newMachineDescription)

        // onConfirm fills both callback slots, so any way the dialog closes reaches it.
        messageManager.showOkMessage(context, normalize("move_my_device"), message, onConfirm, onConfirm)
    }

    override fun reportError(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?, onNeutral: (() -> Unit)?) {
        // Confirm shelving the device
        val message = normalize("warning")
        // The local named message is really the title. The six-argument yes/no form adds onNeutral
        // as a third outcome.
        messageManager.showYesNoMessage(context, message, normalize("confirmation_shelfted_message"), onConfirm, onCancel, onNeutral)
    }

    /**
     * One of eight missing-field dialogs (logEvent, shutdown, connect, disconnect, notifyReady,
     * resetState, dismissDialog, cancelSubscription). All share the invalid_data title and pass
     * only onOk.
     */
    override fun logEvent(context: Context, onOk: (() -> Unit)?) {
        // Vehicle info is missing
        messageManager.showOkMessage(context, normalize("invalid_data"), normalize("missing_vehicle_info"), onOk)
    }

    override fun queryProductDetails(context: Context, onOk: (() -> Unit)?, onFailure: ((String) -> Unit)?) {
        // Device not found, offers to call support
        val title = customerSupportManager.appendSupportCallText(normalize("device_not_found_title"))
        // The value named title is passed as the message; the dialog's title is the error text.
        messageManager.showOkCallMessage(context, normalize("error"), title, customerSupportManager.compactPhoneNumber, onOk, onFailure)
    }

    override fun refreshEntitlements(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Vehicle info set up, offers the guide
        val message = normalize("install_vehicle_info_setup_successfully") + "\n\n" +
          		  	 normalize("install_vehicle_info_setup_successfully_guide_message")
        // The body is the success text and the guide text, separated by a blank line. Nothing is
        // highlighted and null fills the slot after the highlight list. onCancel is passed twice,
        // so declining the guide and the last callback slot both lead to it.
        messageManager.showListDetailsMessage(context, normalize("congratulations"), message, emptyList<HighlightedText>(), null,
            normalize("install_vehicle_info_setup_successfully_guide_option"), normalize("install_vehicle_info_setup_successfully_guide_not_needed_option"),
            onConfirm, onCancel, onCancel)
    }

    /**
     * Shows the same success text as refreshEntitlements without the guide, and onOk fills both
     * callback slots.
     */
    override fun completeSetup(context: Context, onOk: (() -> Unit)?) {
        // Vehicle info set up
        messageManager.showListOkMessage(context, normalize("congratulations"), normalize("install_vehicle_info_setup_successfully"), emptyList<HighlightedText>(), null, onOk, onOk)
    }

    /**
     * Passes an empty title string, so only the message text identifies this dialog.
     */
    override fun queryBillingState(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Installation finalized
        messageManager.showOkMessage(context, "", normalize("install_finalize_success"), onConfirm, onCancel)
    }

    override fun checkFeatureSupport(context: Context, machineDescription: String, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Trip report notice when moving the device
        var message = normalize("move_device_report_trips_message")
        // machineDescription is the pattern's only argument.
        message = String.format(message, machineDescription)

        messageManager.showYesNoMessage(context, normalize("information"), message, onConfirm, onCancel)
    }

    override fun shutdown(context: Context, onOk: (() -> Unit)?) {
        // Production hours value is missing
        messageManager.showOkMessage(context, normalize("invalid_data"), normalize("missing_production_hours_value"), onOk)
    }

    /**
     * registrationNumber is inserted as given, with no trimming or check for empty input.
     */
    override fun queryOwnedItems(context: Context, registrationNumber: String, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Registration number not found
        val message = String.format(normalize("reg_number_not_found"), registrationNumber)
        messageManager.showYesNoMessage(context, normalize("warning"), message, onConfirm, onCancel)
    }

    override fun connect(context: Context, onOk: (() -> Unit)?) {
        // Machine type is missing message
        messageManager.showOkMessage(context, normalize("invalid_data"), normalize("missing_machine_type"), onOk)
    }

    override fun disconnect(context: Context, onOk: (() -> Unit)?) {
        // Odometer value is missing
        messageManager.showOkMessage(context, normalize("invalid_data"), normalize("missing_odometer_value"), onOk)
    }

    /**
     * The tip dialog's skip button and the final callback slot both go to onCancel.
     */
    override fun scheduleRenewal(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Installation tip
        messageManager.showListDetailsMessage(context, normalize("install_device_tip_title"),
            normalize("install_device_tip_description"), emptyList<HighlightedText>(), null,
            normalize("install_device_tip_action_button_title"), normalize("no_skip_for_now"),
            onConfirm, onCancel, onCancel)
    }

    /**
     * The only support-call dialog in this class whose text needs no formatting and that also
     * forwards onCancel.
     */
    override fun observePurchaseUpdates(context: Context, onOk: (() -> Unit)?, onFailure: ((String) -> Unit)?, onCancel: (() -> Unit)?) {
        // Not supported install cannot proceed
        messageManager.showOkCallMessage(context, normalize("error"), customerSupportManager.appendSupportCallText(normalize("install_device_not_supported_message")), customerSupportManager.compactPhoneNumber, onOk, onFailure, onCancel)
    }

    override fun fetchProductPrice(context: Context, machineDescription: String, onConfirm: (() -> Unit)?, onFailure: ((String) -> Unit)?) {
        // Registration number already registered
        val message = customerSupportManager.appendSupportCallText(String.format(normalize("install_reg_number_already_registered"), machineDescription))
        // machineDescription is formatted into the pattern before the support text is appended.
        // onConfirm fills the OK slot that other support-call dialogs give to onOk.
        messageManager.showOkCallMessage(context, normalize("error"), message, customerSupportManager.compactPhoneNumber, onConfirm, onFailure)
    }

    /**
     * onOk is passed twice, so any close of this error dialog runs it.
     */
    override fun resumeBilling(context: Context, onOk: (() -> Unit)?) {
        // Several devices found for another company
        messageManager.showOkMessage(context, normalize("error"), normalize("install_device_several_devices_found_for_other_company_message"), onOk, onOk)
    }

    override fun acknowledgePurchase(context: Context, machineDescription: String, driverName: String, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?, onNeutral: (() -> Unit)?) {
        // Moving a device from a vehicle in personal usage
        var message = normalize("move_device_for_vehicle_with_personal_usage_message")
        // The pattern receives five arguments: the machine description, then driverName three
        // times, so a pattern that names the driver in three places has an argument for every
        // specifier.
        message = String.format(message, machineDescription, driverName, driverName, driverName)
        // Titled with the error text even though the dialog offers yes, no and neutral outcomes.
        messageManager.showYesNoMessage(context, normalize("error"), message, onConfirm, onCancel, onNeutral)
    }

    /**
     * Numeric input prefilled with the odometer string, with the km text as unit label. onInput is
     * passed as inputChangeAction. onConfirm serves as both confirmAction and cancelAction, so
     * cancelling also runs onConfirm.
     */
    override fun fetchUserTier(context: Context, odometer: String, onInput: ((String) -> Unit)?, onConfirm: (() -> Unit)?) {
        // Display dialog with odometer input
        messageManager.showStyledEditTextBottomSheetMessage(context, normalize("information"),
            normalize("install_device_enter_odometer"), emptyList<HighlightedText>(),
            InputType.TYPE_CLASS_NUMBER, odometer, normalize("km"),
            inputChangeAction = onInput, confirmAction = onConfirm, cancelAction = onConfirm)
    }

    override fun downgradePlan(context: Context, partnerCompany: String, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Partner integration notice when moving the device
        var message = normalize("partner_integration_report_move_device_message")
        // partnerCompany is a single string here, not a list run through formatCompanyNames.
        message = String.format(message, partnerCompany)
        messageManager.showYesNoMessage(context, normalize("information"), message, onConfirm, onCancel)
    }

    /**
     * onCancel fills both the no slot and the last slot, so declining or dismissing behave the
     * same.
     */
    override fun claimReward(context: Context, onOk: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Service user impersonation required
        messageManager.showYesNoMessage(context, normalize("install_device_service_user_impersonation_required_title"), normalize("install_device_service_user_impersonation_required_message"), onOk, onCancel, onCancel)
    }

    override fun syncAccount(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Asks to enter the device details
        val deviceText = normalize("install_device_details_message_option_device")
        val vehicleText = normalize("install_device_details_message_option_vehicle")
        // The two option texts are formatted into the message in this order, device first, then
        // vehicle.
        val message = String.format(normalize("install_device_details_message"), deviceText, vehicleText)

        // Both options are shown in bold
        val messageText = mutableListOf<HighlightedText>()
        // The highlights reuse the same deviceText and vehicleText values that were inserted into
        // the message, so the bold spans match text that actually appears in it.
        messageText.add(HighlightedText(deviceText, shouldBold = true))
        messageText.add(HighlightedText(vehicleText, shouldBold = true))

        // Show the message
        messageManager.showListDetailsMessage(context, normalize("information"), message, messageText, null,
                                              normalize("install_device_details_continue"),
        									  normalize("install_device_details_later"),
                                              onConfirm, onCancel, onCancel)
    }

    override fun trackProgress(context: Context, onOk: (() -> Unit)?, onFailure: ((String) -> Unit)?, onCancel: (() -> Unit)?) {
        // RFID installation failed
        val message = customerSupportManager.appendSupportCallText(normalize("rfid_install_failed"))
        // Same support-call layout as refreshPurchases, with onCancel added.
        messageManager.showOkCallMessage(context, normalize("error"), message, customerSupportManager.compactPhoneNumber, onOk, onFailure, onCancel)
    }

    /**
     * The middle button gets an empty label and a null action. onCancel is both the cancel
     * button's action and the final callback.
     */
    override fun pauseBilling(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Confirm installing a replacement device
        messageManager.showPositiveNeutralNegativeMessage(context, normalize("install_replacement_device_title"),
            normalize("install_replacement_device_message"),
            normalize("continue_title"), onConfirm, "", null,
            normalize("cancel"), onCancel, onCancel
        )
    }

    /**
     * Another of the missing-field dialogs, with one onOk callback and the invalid_data title.
     */
    override fun notifyReady(context: Context, onOk: (() -> Unit)?) {
        // Vehicle type is missing message
        messageManager.showOkMessage(context, normalize("invalid_data"), normalize("missing_vehicle_type"), onOk)
    }

    override fun acknowledgeSubscription(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?, onNeutral: (() -> Unit)?) {
        // Devices are moved in the My car module
        var message = normalize("move_device_inside_my_car_module_message")
        // Both format arguments are further normalize texts, inserted in the order my_car,
        // move_device.
        message = String.format(message, normalize("my_car"), normalize("move_device"))
        messageManager.showYesNoMessage(context, normalize("information"), message, onConfirm, onCancel, onNeutral)
    }

    override fun resetState(context: Context, onOk: (() -> Unit)?) {
        // Registration number value is missing
        messageManager.showOkMessage(context, normalize("invalid_data"), normalize("missing_reg_number_value"), onOk)
    }

    /**
     * Reuses deviceAlreadyInstalledMessage as the body, so a null description gives the generic
     * wording.
     */
    override fun queryPurchaseHistory(context: Context, machineDescription: String?, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Show an error message device is already installed
        messageManager.showOkMessage(context, normalize("error"), deviceAlreadyInstalledMessage(machineDescription), onConfirm, onCancel)
    }

    override fun dismissDialog(context: Context, onOk: (() -> Unit)?) {
        // Installation template is missing
        messageManager.showOkMessage(context, normalize("invalid_data"), normalize("missing_installation_template"), onOk)
    }

    override fun startTrial(context: Context, deviceCode: String, onOk: (() -> Unit)?, onFailure: ((String) -> Unit)?) {
        // Problem accessing the device
        val message = String.format(normalize("install_device_access_problem"), deviceCode)
        // deviceCode is formatted into the pattern before the support text is appended, as in
        // purchaseItem.
        messageManager.showOkCallMessage(context, normalize("error"), customerSupportManager.appendSupportCallText(message), customerSupportManager.compactPhoneNumber, onOk, onFailure)
    }

    override fun upgradePlan(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Current device has an empty registration number
        var message = normalize("warning")
        // Arguments pair labels with actions in order: continue with onConfirm, cancel with a null
        // action, exit-to-enter-number with onCancel. No separate dismiss argument follows, unlike
        // the other three-button calls.
        messageManager.showPositiveNeutralNegativeMessage(context, message, normalize("move_device_current_empty_registration_number_warning"),
                                                          normalize("move_device_continue_with_current_empty_registration_number"), onConfirm,
                                                          normalize("cancel"), null,
                                                          normalize("move_device_exit_enter_current_registration_number"), onCancel)
    }

    override fun retryPurchase(context: Context, machineDescription: String?, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Offer to set the user as driver of the vehicle
        val message = mutableListOf<String>()
        // This check matches deviceAlreadyInstalledMessage's own, so here only the
        // vehicle-specific wording can be added. With null or empty input the dialog shows just
        // the set-as-driver text.
        if (machineDescription != null && machineDescription.isNotEmpty()) {
            // Mention the vehicle the device is installed in
            message.add(deviceAlreadyInstalledMessage(machineDescription))
        }

        // The set-as-driver text is always the last paragraph. For "Truck 7" the body is the
        // installed-in-Truck 7 sentence, a blank line, then this text.
        message.add(normalize("install_vehicle_info_set_as_driver"))
        // Paragraphs are joined with a blank line; a single entry gets no separator.
        messageManager.showListDetailsMessage(context, normalize("information"), message.joinToString(separator = "\n\n"),
            emptyList<HighlightedText>(), null, normalize("install_vehicle_info_set_as_driver_yes_option"),
            normalize("install_vehicle_info_set_as_driver_skip_option"), onConfirm, onCancel, onCancel)
    }

    /**
     * Missing-field dialog for engine hours, with the same shape as the other invalid_data
     * notices.
     */
    override fun cancelSubscription(context: Context, onOk: (() -> Unit)?) {
        // Engine hours value is missing
        messageManager.showOkMessage(context, normalize("invalid_data"), normalize("missing_engine_hours_value"), onOk)
    }

    /**
     * A plain two-outcome confirmation, with no neutral callback.
     */
    override fun verifyReceipt(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        // Unit replacement warning
        messageManager.showYesNoMessage(context, normalize("warning"), normalize("unit_replacement"), onConfirm, onCancel)
    }

    /**
     * Shared by finalizeOrder, startRestore, queryPurchaseHistory and retryPurchase to pick the
     * already-installed wording.
     */
    private fun deviceAlreadyInstalledMessage(machineDescription: String?): String {
        // Only null and "" fall through. A whitespace-only description like " " counts as
        // non-empty and is formatted in.
        if (machineDescription != null && machineDescription.isNotEmpty()) {
            var message = normalize("device_already_installed_inside_vehicle_message")
            // For "Truck 7", the vehicle-specific pattern is filled with Truck 7.
            return String.format(message, machineDescription)
        } else {
            // The generic text is returned without a format call, so it needs no argument.
            return normalize("device_already_installed_message")
        }
    }

    /**
     * The drawable goes in the slot that the other list dialogs leave null, and onOk fills both
     * callback slots.
     */
    override fun clearCache(context: Context, onOk: (() -> Unit)?) {
        // Tip on scanning the device code
        messageManager.showListOkMessage(context, normalize("information"), normalize("tip_scan_device_code"), emptyList<HighlightedText>(), R.drawable.tip_scan_device_code, onOk, onOk)
    }

    /**
     * The description is formatted into the pattern first, then the support text is appended, all
     * in one nested expression.
     */
    override fun requestProductInfo(context: Context, machineDescription: String, onOk: (() -> Unit)?, onFailure: ((String) -> Unit)?) {
        // Moving the device is not allowed
        messageManager.showOkCallMessage(context, normalize("error"), customerSupportManager.appendSupportCallText(String.format(normalize("move_device_not_allowed"), machineDescription)), customerSupportManager.compactPhoneNumber, onOk, onFailure)
    }

    /**
     * onCancel is non-nullable here, unlike the optional callbacks elsewhere, so a cancel handler
     * must always be supplied.
     */
    override fun queryPurchases(context: Context, onSelectFromList: (() -> Unit)?, onScanBarcode: (() -> Unit)?, onCancel: () -> Unit) {
        // Choose the device from a list or by scanning its barcode
        val options = listOf(MessageActionItem(normalize("select_from_list"), onSelectFromList),
            MessageActionItem(normalize("scan_barcode"), onScanBarcode))
        // The options appear in list order, select-from-list before scan-barcode, and false is
        // passed as the fourth argument.
        messageManager.showActionItemsMessage(context, normalize("installation"), options, false, onCancel)
    }
}
