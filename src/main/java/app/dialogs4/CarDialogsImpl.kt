/*
 * Builds each car prompt from normalized resource keys and hands it to MessageManager, passing the
 * caller's callbacks through unchanged. The choice dialogs pass a list of labeled action items,
 * while the warning and information prompts use the yes/no and OK message helpers.
 */
package app.dialogs4

import android.content.Context
import app.dialog.MessageActionItem
import app.dialog.MessageManager
import app.i18n.normalize
import app.support2.SupportContactProvider
import org.koin.core.component.KoinComponent

class CarDialogsImpl(private val messageManager : MessageManager,
                     private val customerSupportManager : SupportContactProvider) :
                     CarDialogs, KoinComponent {

    // Show Machine usage

    override fun showMachineUsageDialog(context: Context,
                               companyBenefitCarAction : () -> Unit,
                               companyCarAction : () -> Unit,
                               privateCarAction : () -> Unit,
                               onCancel: () -> Unit) {
        // Items are listed in the order shown, each label paired with the callback it triggers.
        val messageActionItems =  listOf(
            MessageActionItem(normalize("company_benefit_car"), companyBenefitCarAction),
            MessageActionItem(normalize("company_car"), companyCarAction),
            MessageActionItem(normalize("private_car"), privateCarAction))
        // Tapping outside is turned off, and onCancel is passed as the cancel handler.
        messageManager.showActionItemsMessage(context, normalize("machine_usage_type_msg"), messageActionItems, cancelableOnTouchOutside = false, onCancelClick = onCancel)
    }

    // show My Car info warning

    override fun showMyCarInfoEmptyWarning(context : Context,
                                           onPositive : () -> Unit,
                                           onNegative : () -> Unit) {
        // onPositive and onNegative are passed straight through; this class adds no handling of
        // its own around them.
        messageManager.showYesNoMessage(context,
            normalize("warning"),
            normalize("my_car_vehicle_info_empty"),
            onPositive,
            onNegative)
    }

    // Show Stealth mode disabling info

    override fun showStealthModeInfo(context: Context, onOk : () -> Unit) {
        // onOk is passed through as the acknowledgement callback.
        messageManager.showOkMessage(context,
                normalize("information"),
                normalize("stealth_mode_disabling_information_message"),
                onOk)
    }

    // Show default trip type dialog
    override fun showDefaultTripTypeDialog(
        context: Context,
        workTitleAction: () -> Unit,
        privateTitleAction: () -> Unit,
        fromWorkScheduleAction: () -> Unit
    ) {
        val messageActionItems =  listOf(
                MessageActionItem(normalize("work_title"), workTitleAction),
                MessageActionItem(normalize("private_title"), privateTitleAction),
                MessageActionItem(normalize("from_work_schedule"), fromWorkScheduleAction))

        // Unlike the machine-usage dialog, no cancel callback is given here, and tapping outside
        // is turned off as well.
        messageManager.showActionItemsMessage(context, normalize("default_trip_type"), messageActionItems, cancelableOnTouchOutside = false, onCancelClick = null)
    }
}
