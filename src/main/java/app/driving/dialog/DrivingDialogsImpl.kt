/*
 * Implements DrivingDialogs by delegating each dialog to the injected MessageManager with
 * normalized title and message keys. The three yes/no prompts share the "warning" title and
 * forward both callbacks. The three invalid-input notices share the "incorrect_data" title and a
 * single OK callback. The scan tip uses a list dialog with an icon. The class keeps no state
 * besides the MessageManager.
 */
package app.driving.dialog

import android.content.Context

import com.tortevio.vallevel.R

import app.dialog.MessageManager

import app.i18n.normalize

import org.koin.core.component.KoinComponent

class DrivingDialogsImpl(
    private val messageManager: MessageManager,
) : DrivingDialogs, KoinComponent {

    override fun showExitWithoutChanges(
        context: Context,
        onConfirm: () -> Unit,
        onCancel: () -> Unit,
    ) = messageManager.showYesNoMessage(context,
        "warning".normalize(),
        "exit_without_changes".normalize(),
        onConfirm, onCancel)

    override fun showConfirmDeleteRefueling(
        context: Context,
        onConfirm: () -> Unit,
        onCancel: () -> Unit,
    ) = messageManager.showYesNoMessage(context,
        "warning".normalize(),
        "refueling_details_confirm_delete".normalize(),
        onConfirm, onCancel)

    /**
     * onClose is passed as both the confirm and the back action, so leaving the tip either way
     * runs the same callback. The subtitle list is empty.
     */
    override fun showScanTip(context: Context, onClose: () -> Unit) =
        messageManager.showListOkMessage(context,
            title = "refueling_details_scan_tip_title".normalize(),
            description = "refueling_details_scan_tip_description".normalize(),
            subtitleItems = listOf(),
            iconId = R.drawable.tip_scan_refueling_pump,
            confirmAction = onClose,
            backAction = onClose)

    /**
     * The three invalid-input notices differ only in their message key, with onOk as the single
     * callback.
     */
    override fun showTotalCostInvalid(context: Context, onOk: () -> Unit) =
        messageManager.showOkMessage(context,
            "incorrect_data".normalize(),
            "refueling_details_error_total_cost_invalid".normalize(),
            onOk)

    override fun showAmountLitersInvalid(context: Context, onOk: () -> Unit) =
        messageManager.showOkMessage(context,
            "incorrect_data".normalize(),
            "refueling_details_error_amount_liters_invalid".normalize(),
            onOk)

    override fun showOdometerInvalid(context: Context, onOk: () -> Unit) =
        messageManager.showOkMessage(context,
            "incorrect_data".normalize(),
            "refueling_details_error_odometer_invalid".normalize(),
            onOk)

    /**
     * The normalized text is used as a format pattern, so its specifier must accept a Double; %d
     * would throw IllegalFormatConversionException. This String.format uses the default locale, so
     * 12.5 under %.2f may render as "12,50" where the decimal separator is a comma.
     */
    override fun showAmountLitersNotCorresponding(
        context: Context,
        amount: Double,
        onConfirm: () -> Unit,
        onCancel: () -> Unit,
    ) = messageManager.showYesNoMessage(context,
        "warning".normalize(),
        String.format("refueling_details_error_amount_liters_not_correspond".normalize(), amount),
        onConfirm, onCancel)
}
