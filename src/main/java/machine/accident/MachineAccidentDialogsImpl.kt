/*
 * Builds the machine accident dialogs from texts looked up with normalize and hands them to
 * MessageManager for display. Each method resolves its texts and picks one MessageManager call: a
 * plain OK message for invalid input, a two-action prompt for choosing the machine's operational
 * state, and a list-style success message after a report. Callbacks are forwarded unchanged, so
 * what follows the user's answer is left to the caller.
 */
package machine.accident

import android.content.Context
import app.dialog.MessageManager
import i18n.normalize
import actionbutton.ActionButtonType
import com.tortevio.vallevel.R
import org.koin.core.component.KoinComponent

class MachineAccidentDialogsImpl(
    private val messageManager: MessageManager
) : MachineAccidentDialogs, KoinComponent {

    override fun showIncorrectDataError(context: Context, callback: (() -> Unit)?) {
        val titleText = normalize("incorrect_data")
        val messageText = normalize("machine_accident_error_description_empty")
        messageManager.showOkMessage(context, titleText, messageText, callback)
    }

    override fun showOperationalStateSelection(
        context: Context,
        setAsWorkingCallback: (() -> Unit)?,
        setAsNonOperationalCallback: (() -> Unit)?
    ) {
        val titleText = normalize("machine_accident_select_operational_state_title")
        val questionText = normalize("machine_accident_select_operational_state_message")
        val buttonTypeNeutral = ActionButtonType.neutral
        // negativeAction reuses setAsNonOperationalCallback, so dismissing the prompt has the same
        // effect as choosing non-operational.
        messageManager.showMessageWithIconAndActions(
            context = context,
            title = titleText,
            message = questionText,
            subtitleItems = listOf(),
            iconId = null,
            firstButtonType = buttonTypeNeutral,
            firstAction = setAsWorkingCallback,
            secondButtonType = buttonTypeNeutral,
            secondAction = setAsNonOperationalCallback,
            negativeAction = setAsNonOperationalCallback
        )
    }

    override fun showAccidentReported(context: Context, hasDiscrepancy: Boolean, callback: (() -> Unit)?) {
        val titleText = normalize("machine_accident_reported_title")
        var messageText = normalize("machine_accident_reported_description")
        // When hasDiscrepancy is true, the driver addition is appended after a blank line;
        // otherwise the base description is shown alone.
        if (hasDiscrepancy) {
            messageText += "\n\n${normalize("machine_accident_reported_description_driver_addition")}"
        }
        // callback is passed as both confirm and back action, so backing out behaves like pressing
        // OK.
        messageManager.showListOkMessage(
            context = context,
            title = titleText,
            description = messageText,
            subtitleItems = emptyList(),
            iconId = R.drawable.icon_success,
            confirmAction = callback,
            backAction = callback
        )
    }
}
