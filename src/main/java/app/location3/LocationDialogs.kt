/*
 * Declares the dialogs of the location editing flow: one-button error and warning notices, and two
 * yes/no confirmations. Each call needs a Context to show in, and every callback may be null.
 */
package app.location3

import android.content.Context

interface LocationDialogs {
    fun showLocationCreatingFailed(context: Context, onOk: (() -> Unit)?)
    fun showLocationEditingFailed(context: Context, onOk: (() -> Unit)?)
    fun showLocationNotFound(context: Context, onOk: (() -> Unit)?)
    fun showNoNameWarning(context: Context, onOk: (() -> Unit)?)
    fun showNoGeofenceWarning(context: Context, onOk: (() -> Unit)?)
    fun confirmLocationDelete(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?)
    /**
     * locationCenterPoint is text that the implementation places into the message template, not a
     * parsed coordinate.
     */
    fun showCentreOutsideGeofence(context: Context, locationCenterPoint: String, onOk: (() -> Unit)?)
    fun showNoIntentionWarning(context: Context, onOk: (() -> Unit)?)
    fun confirmExitWithoutChanges(context: Context, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?)
}
