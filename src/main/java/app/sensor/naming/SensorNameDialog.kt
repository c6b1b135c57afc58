/*
 * Shows a bottom sheet with a text field for renaming a sensor. Its title, message and button
 * labels come from normalized string keys, and the results go back through the supplied callbacks.
 */
package app.sensor.naming

import android.content.Context
import app.dialog.MessageManager
import app.i18n.normalize
import org.koin.core.component.KoinComponent

class SensorNameDialog(
    private val messageManager: MessageManager
) : NameDialogLauncher, KoinComponent {

    override fun showNameDialog(
        context: Context,
        currentName: String?,
        onApply: ((String) -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        val tr = normalize("temperature_update_sensor_name_title")
        // A null currentName is shown as an empty string in the message.
        val message = String.format(normalize("temperature_update_sensor_name_message"), currentName ?: "")
        val applyLbl = normalize("apply")
        val cancelLbl = normalize("cancel")
        // onCancel fills both of the last two callback slots, so either of those paths reports a
        // cancel.
        messageManager.showStyledEditTextBottomSheetMessage(
            context,
            tr,
            message,
            emptyList(),
            1,
            null,
            null,
            null,
            applyLbl,
            cancelLbl,
            onApply,
            onCancel,
            onCancel
        )
    }
}
