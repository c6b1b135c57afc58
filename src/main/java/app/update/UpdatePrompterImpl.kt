/*
 * Builds both update prompts by passing localized title and message keys, the store URL and the
 * callbacks to MessageManager.showConfirmMessage. The two prompts share the title key and differ
 * only in the message key. Null callbacks are replaced with empty lambdas, so the message manager
 * always receives handlers.
 */
package app.update

import android.content.Context
import app.dialog.MessageManager
import app.i18n.normalize
import org.koin.core.component.KoinComponent

class UpdatePrompterImpl(private val messageManager: MessageManager) :
    UpdatePrompter, KoinComponent {
    override fun showUpdateRequired(
        context: Context,
        appStoreUrlString: String,
        onUpdate: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        // Uses the update_available title with the required-update message text.
        messageManager.showConfirmMessage(
            context,
            normalize("update_available"),
            normalize("update_required_message"),
            appStoreUrlString,
            onUpdate ?: {},
            onCancel ?: {}
        )
    }

    override fun showUpdateAvailable(
        context: Context,
        appStoreUrlString: String,
        onUpdate: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        messageManager.showConfirmMessage(
            context,
            normalize("update_available"),
            normalize("update_available_message"),
            appStoreUrlString,
            onUpdate ?: {},
            onCancel ?: {}
        )
    }

}
