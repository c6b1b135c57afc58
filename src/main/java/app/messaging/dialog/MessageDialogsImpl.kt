/*
 * Shows dialogs through MessageManager and fills any null confirm action with an empty lambda. The
 * two fixed dialogs take their title and description from normalize with constant keys. They also
 * pass an empty list with null beside it.
 */
package app.messaging.dialog

import android.content.Context
import app.dialog.MessageManager
import app.i18n.normalize
import org.koin.core.component.KoinComponent

class MessageDialogsImpl(
    private val messageManager: MessageManager
) : MessageDialogs, KoinComponent {

    override fun showMessageDialog(context: Context, title: String, message: String, confirmAction: (() -> Unit)?, cancelAction: (() -> Unit)?) {
        // Only this dialog passes cancelAction on unchanged, so null can reach MessageManager.
        messageManager.showOkMessage(context, title, message, confirmAction ?: {}, cancelAction)
    }

    override fun showChooseDefaultModuleDialog(context: Context, confirmAction: (() -> Unit)?, cancelAction: (() -> Unit)?) {
        val message = normalize("choose_default_module")
        val description = normalize("choose_default_module_question")
        // The cancel action, or an empty lambda, fills both of the last two slots.
        messageManager.showListOkCancelMessage(context, message, description, emptyList(), null, confirmAction ?: {}, cancelAction ?: {}, cancelAction ?: {})
    }

    override fun showPushNotificationsTip(context: Context, confirmAction: (() -> Unit)?, cancelAction: (() -> Unit)?) {
        val message = normalize("push_notifications_tip_title")
        val description = normalize("push_notifications_tip_description")
        messageManager.showListOkMessage(context, message, description, emptyList(), null, confirmAction ?: {}, cancelAction ?: {})
    }

}
