/*
 * Implements the permission dialogs by forwarding each one to MessageManager as a one-, two- or
 * three-button message. Fixed text keys pass through normalize to give the titles, messages and
 * button labels. Callers supply only the Context and callbacks, except for the photo choice, whose
 * title and message are passed on as given. The one-button variants replace a null callback with
 * an empty lambda before forwarding. The yes/no variants hand their nullable callbacks to
 * MessageManager unchanged.
 */
package app.dialogs5

import android.content.Context
import app.dialog.MessageManager
import app.i18n.normalize
import org.koin.core.component.KoinComponent

class PermissionDialogsImpl(
    private val messageManager: MessageManager
) : PermissionDialogs, KoinComponent {

    override fun showCameraUsageError(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context = context,
            title = normalize("warning"),
            message = normalize("camera_usage_error_message"),
            onOkClick = onOk ?: {}
        )
    }

    override fun showStorageServicesDialog(context: Context, onEnable: (() -> Unit)?, onCancel: (() -> Unit)?) {
        messageManager.showYesNoMessage(
            context = context,
            title = normalize("warning"),
            message = normalize("enable_storage_services"),
            onYesClick = onEnable,
            onNoClick = onCancel
        )
    }

    override fun showStorageUsageError(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context = context,
            title = normalize("warning"),
            message = normalize("storage_usage_error_message"),
            onOkClick = onOk ?: {}
        )
    }

    override fun showPhotoOptionsDialog(
        context: Context,
        title: String,
        message: String,
        onCapture: (() -> Unit)?,
        onSelect: (() -> Unit)?
    ) {
        // Capture is wired to the positive button and select to the negative one. Cancel is the
        // neutral button, and its action does nothing. A null onCapture or onSelect becomes an
        // empty lambda.
        messageManager.showPositiveNeutralNegativeMessage(
            context = context,
            title = title,
            description = message,
            positiveActionTitle = normalize("capture_photo_option"),
            positiveAction = onCapture ?: {},
            neutralActionTitle = normalize("cancel"),
            neutralAction = {},
            negativeActionTitle = normalize("select_photo_option"),
            negativeAction = onSelect ?: {}
        )
    }

    /**
     * Unlike the other dialogs, title and message both come from camera-specific keys rather than
     * the shared warning title.
     */
    override fun showNoCameraDialog(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context = context,
            title = normalize("device_has_no_camera"),
            message = normalize("cant_take_photos"),
            onOkClick = onOk ?: {}
        )
    }

    override fun showEnableCameraDialog(context: Context, onEnable: (() -> Unit)?, onCancel: (() -> Unit)?) {
        messageManager.showYesNoMessage(
            context = context,
            title = normalize("warning"),
            message = normalize("enable_camera_services"),
            onYesClick = onEnable,
            onNoClick = onCancel
        )
    }
}
