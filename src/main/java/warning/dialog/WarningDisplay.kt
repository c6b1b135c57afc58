/*
 * Shows warnings through the injected MessageManager as yes/no messages titled with the localized
 * "warning" text, passing the callbacks through unchanged.
 */
package warning.dialog

import android.content.Context
import app.dialog.MessageManager
import app.i18n.normalize
import org.koin.core.component.KoinComponent

class WarningDisplay(private val messageManager: MessageManager) : WarningPresenter, KoinComponent {

    override fun showWarning(context: Context, message: String, okFunction: (() -> Unit)?, cancelFunction: (() -> Unit)?) {
        messageManager.showYesNoMessage(context, normalize("warning"), message, okFunction, cancelFunction)
    }

    override fun showExitWarning(context: Context, okFunction: (() -> Unit)?, cancelFunction: (() -> Unit)?) {
        // The body comes from the localized exit_without_changes key instead of caller-supplied
        // text.
        messageManager.showYesNoMessage(context, normalize("warning"), normalize("exit_without_changes"), okFunction, cancelFunction)
    }
}
