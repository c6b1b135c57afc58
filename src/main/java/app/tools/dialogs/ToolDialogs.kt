/*
 * Declares the dialogs the tool screens can request. Each method takes the Context to show the
 * dialog in and nullable callbacks for its buttons, and returns nothing, so the caller learns the
 * user's choice only through those callbacks.
 */
package app.tools.dialogs

import android.content.Context

interface ToolDialogs {
    fun showDeleteToolConfirmation(
        context: Context,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    )

    fun showTelvoRoNotInstalled(
        context: Context,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    )

    fun showMissingNameError(context: Context, onOk: (() -> Unit)?)
    fun showIncorrectAddressError(context: Context, onOk: (() -> Unit)?)
    /**
     * withBluetooth adds the Bluetooth scan permission instruction to the location message.
     */
    fun showLocationUsageInfo(context: Context, withBluetooth: Boolean, onOk: (() -> Unit)?)
    /**
     * onCall receives a String, while every other callback here takes no arguments.
     */
    fun showTelvoRoNotFound(
        context: Context,
        onAdd: (() -> Unit)?,
        onCall: ((String) -> Unit)?,
        onCancel: (() -> Unit)?
    )
    fun showReplaceTelvoRoConfirmation(
        context: Context,
        toolDescription: String,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    )
    fun showMissingAddressError(context: Context, onOk: (() -> Unit)?)
    fun showOutOfOrderReasonMissingError(context: Context, onOk: (() -> Unit)?)
    fun showCategoryMissingError(context: Context, onOk: (() -> Unit)?)
    fun showReplacementTelvoRoDialog(
        context: Context,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    )
    fun showEnableBluetoothDialog(
        context: Context,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    )
    fun showHomeLocationMissingError(context: Context, onOk: (() -> Unit)?)
    fun showExitWithoutChangesConfirmation(
        context: Context,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    )

    /**
     * The only method whose message text comes from the caller rather than from a fixed key.
     */
    fun showWarningMessage(
        context: Context,
        message: String,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    )
    fun showEnableLocationServiceDialog(
        context: Context,
        withBluetooth: Boolean,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?
    )
}
