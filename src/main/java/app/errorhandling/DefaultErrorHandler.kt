/*
 * Turns a thrown error into an OK dialog through MessageManager. ApiException with the no-internet
 * code or the not-authorized code gets its own message. Every other error, from the API or not,
 * gets the generic server-error message. The title and body keys pass through normalize first.
 */
package app.errorhandling

import android.content.Context
import api.error.ApiErrorCode
import app.dialog.MessageManager
import app.i18n.normalize
import com.tortevio.unified.api.errorshandling.ApiException
import org.koin.core.component.KoinComponent
import session2.Session

class DefaultErrorHandler(
    private val messageManager: MessageManager,
    val logoutManager: Session
) : ErrorHandler,
    KoinComponent {

    private fun showServerError(context: Context, callback: (() -> Unit)?) {
        // A null callback becomes a no-op lambda, so the dialog always receives a function.
        messageManager.showOkMessage(context, "error".normalize(), "server_error".normalize(), callback ?: { })
    }

    private fun showNotAuthorized(context: Context, callback: (() -> Unit)?) {
        messageManager.showOkMessage(context, "error".normalize(), "user_not_authorized".normalize(), {
            // After the dialog is dismissed, the caller's callback runs first, then logout(null)
            // is called on the session.
            callback?.invoke()
            logoutManager.logout(null)
        })
    }

    override fun showServerUnavailable(context: Context, callback: (() -> Unit)?) {
        messageManager.showOkMessage(context, "error".normalize(), "can_not_contact_server".normalize(), callback ?: { })
    }

    override fun handleError(context: Context, error: Throwable?, callback: (() -> Unit)?) {
        // A null error shows no dialog and never invokes the callback.
        if (error == null)
            return

        if (error is ApiException) {
            when (error.errorCode) {
                ApiErrorCode.NO_INTERNET_ACCESS ->showServerUnavailable(context, callback)
                ApiErrorCode.NOT_AUTHORIZED -> showNotAuthorized(context, callback)
                else -> showServerError(context, callback)
            }
        } else {
            showServerError(context, callback)
        }
    }
}
