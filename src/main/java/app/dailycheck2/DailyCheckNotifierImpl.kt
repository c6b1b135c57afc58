/*
 * Shows the missing daily check remark warning as an OK message through the injected
 * MessageManager, with title and text taken from normalize.
 */
package app.dailycheck2

import android.content.Context
import app.dialog.MessageManager
import app.i18n.normalize
import org.koin.core.component.KoinComponent

class DailyCheckNotifierImpl(private val messageManager: MessageManager) : DailyCheckNotifier,
    KoinComponent {

    override fun show(context: Context, action: (() -> Unit)?) {
        // A null action becomes an empty lambda, so showOkMessage always gets a callback.
        messageManager.showOkMessage(
            context,
            normalize("warning"),
            normalize("daily_check_missing_remark"),
            action ?: {}
        )
    }
}
