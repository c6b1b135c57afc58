/*
 * Declares the refueling-related dialogs. Each takes a Context to show in. Yes/no prompts receive
 * a confirm and a cancel callback, and notices receive a single one.
 */
package app.driving.dialog

import android.content.Context

interface DrivingDialogs {
    fun showExitWithoutChanges(context: Context, onConfirm: () -> Unit, onCancel: () -> Unit)
    fun showConfirmDeleteRefueling(context: Context, onConfirm: () -> Unit, onCancel: () -> Unit)
    fun showScanTip(context: Context, onClose: () -> Unit)
    fun showTotalCostInvalid(context: Context, onOk: () -> Unit)
    fun showAmountLitersInvalid(context: Context, onOk: () -> Unit)
    fun showOdometerInvalid(context: Context, onOk: () -> Unit)
    /**
     * amount is the number placed into the mismatch message text by the implementation.
     */
    fun showAmountLitersNotCorresponding(
        context: Context, amount: Double, onConfirm: () -> Unit, onCancel: () -> Unit,
    )
}
