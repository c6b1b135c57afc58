/*
 * Builds the work schedule dialogs by passing text keys through normalize and handing the results
 * to the injected MessageManager. The error dialog also uses the support contact provider's call
 * text and compact phone number.
 */
package app.workschedule

import android.content.Context
import app.dialog.MessageActionItem
import app.dialog.MessageManager
import app.i18n.normalize
import app.support2.SupportContactProvider
import org.koin.core.component.KoinComponent

class WorkScheduleMessagesImpl(
    private val messageManager: MessageManager,
    private val customerSupportManager: SupportContactProvider
) : WorkScheduleMessages, KoinComponent {

    override fun showWorkScheduleError(
        context: Context,
        onOkClick: (() -> Unit)?,
        onCallClick: ((String) -> Unit)?
    ) {
        // The normalized message goes through appendSupportCallText first, so the dialog shows the
        // provider's version of it.
        val workScheduleErrorMessage = customerSupportManager
            .appendSupportCallText(normalize("work_schedule_not_valid_error_message"))
        // compactPhoneNumber fills callActionText, and the explicit null leaves the dialog without
        // a cancel handler.
        messageManager.showOkCallMessage(
            context,
            title = normalize("error"),
            workScheduleErrorMessage,
            customerSupportManager.compactPhoneNumber,
            onOkClick,
            onCallClick,
            null
        )
    }

    override fun showExitWithoutChangesWarning(
        context: Context,
        yesAction: (() -> Unit)?,
        noAction: (() -> Unit)?
    ) {
        // onCancelClick is left at its interface default of null.
        messageManager.showYesNoMessage(
            context,
            title = normalize("warning"),
            normalize("exit_without_changes"),
            yesAction,
            noAction
        )
    }

    override fun showAutomaticScheduleChoice(
        context: Context,
        onSetAutomaticScheduleLaterClick: (() -> Unit)?,
        onSetAutomaticScheduleClick: (() -> Unit)?
    ) {
        // The set-later item comes first in the list, ahead of the set-now item.
        val automaticScheduleActionItems = listOf(
            MessageActionItem(
                normalize("work_schedule_set_automatic_later"),
                action = onSetAutomaticScheduleLaterClick
            ),
            MessageActionItem(
                normalize("work_schedule_set_automatic"),
                action = onSetAutomaticScheduleClick
            )
        )
        // Passing false for cancelableOnTouchOutside and null for onCancelClick leaves only the
        // two list actions as handlers.
        messageManager.showActionItemsMessage(
            context,
            normalize("warning"),
            automaticScheduleActionItems,
            false,
            null
        )
    }
}
