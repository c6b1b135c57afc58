/*
 * Implements LocationDialogs by turning each call into a single MessageManager dialog, built from
 * a title key and a message key passed through normalize. The one-button dialogs go through
 * showOkMessage and replace a null onOk with an empty lambda, so the manager always receives a
 * callback. The two confirmations go through showYesNoMessage and hand onConfirm and onCancel on
 * unchanged, nulls included. No state is kept: each method builds its strings at call time and
 * uses the messageManager given to the constructor.
 */
package app.location3

import android.content.Context
import app.dialog.MessageManager
import app.i18n.normalize
import org.koin.core.component.KoinComponent

/**
 * messageManager performs all display work and is the only collaborator. It is supplied through
 * the constructor.
 */
class LocationDialogsImpl(
    private val messageManager: MessageManager
) : LocationDialogs, KoinComponent {

    /**
     * Both strings are produced from keys by normalize on every call, not cached, so the text
     * reflects what normalize returns at that moment.
     */
    override fun showLocationCreatingFailed(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            "error".normalize(),
            "location_creating_failed_msg".normalize(),
            onOk ?: {}
        )
    }

    override fun showLocationEditingFailed(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            "error".normalize(),
            "location_editing_failed_msg".normalize(),
            onOk ?: {}
        )
    }

    override fun showLocationNotFound(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            "incorrect_data".normalize(),
            "location_can_not_find_msg".normalize(),
            onOk ?: {}
        )
    }

    override fun showNoNameWarning(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            "missing_data".normalize(),
            "no_name_warning".normalize(),
            onOk ?: {}
        )
    }

    override fun showNoGeofenceWarning(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            "missing_data".normalize(),
            "no_geofence_warning".normalize(),
            onOk ?: {}
        )
    }

    /**
     * Unlike the one-button dialogs, null callbacks reach showYesNoMessage as they are, so how a
     * missing onConfirm or onCancel behaves is decided by MessageManager.
     */
    override fun confirmLocationDelete(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        messageManager.showYesNoMessage(
            context,
            "warning".normalize(),
            "location_delete_confirmation_msg".normalize(),
            onConfirm,
            onCancel
        )
    }

    override fun showCentreOutsideGeofence(context: Context, locationCenterPoint: String, onOk: (() -> Unit)?) {
        // The normalized text is used as a java.lang.String.format pattern with
        // locationCenterPoint as its only argument. For example, a pattern ending in "%s" with the
        // argument "59.3, 18.0" shows that text in place of %s. A pattern with a second specifier,
        // or a lone percent sign, makes format throw before any dialog is shown.
        val message = java.lang.String.format("centre_must_be_inside_geofence".normalize(), locationCenterPoint)
        messageManager.showOkMessage(
            context,
            "incorrect_data".normalize(),
            message,
            onOk ?: {}
        )
    }

    override fun showNoIntentionWarning(context: Context, onOk: (() -> Unit)?) {
        messageManager.showOkMessage(
            context,
            "missing_data".normalize(),
            "no_intention_warning".normalize(),
            onOk ?: {}
        )
    }

    /**
     * Uses the same title key as confirmLocationDelete. The user's choice is reported only through
     * the two callbacks.
     */
    override fun confirmExitWithoutChanges(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        messageManager.showYesNoMessage(
            context,
            "warning".normalize(),
            "exit_without_changes".normalize(),
            onConfirm,
            onCancel
        )
    }
}
