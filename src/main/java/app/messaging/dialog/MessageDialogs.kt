/*
 * Declares three dialogs, each taking a context and optional confirm and cancel actions. Only
 * showMessageDialog also takes its own title and message.
 */
package app.messaging.dialog

import android.content.Context

interface MessageDialogs {

    fun showMessageDialog(context: Context, title: String, message: String, confirmAction: (() -> Unit)?, cancelAction: (() -> Unit)?)

    fun showChooseDefaultModuleDialog(context: Context, confirmAction: (() -> Unit)?, cancelAction: (() -> Unit)?)

    fun showPushNotificationsTip(context: Context, confirmAction: (() -> Unit)?, cancelAction: (() -> Unit)?)

}
