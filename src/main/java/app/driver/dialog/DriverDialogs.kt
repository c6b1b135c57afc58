/*
 * Declares the driver dialogs as plain callbacks: each method takes the Context to show the dialog
 * in, plus one lambda per user choice, so callers handle the outcome without touching the dialog
 * itself.
 */
package app.driver.dialog

import android.content.Context

/**
 * Interface for showing all driver-related dialog types
 */
interface DriverDialogs {

    fun showLogoutCurrentDriverDialog(
        context: Context,
        currentDriverName: String,
        vehicleRegNum: String,
        onConfirm: () -> Unit,
        onCancel: () -> Unit
    )

    fun showFilterDialog(
        context: Context,
        showDriverIdLightOption: Boolean,
        onDriverIdLight: () -> Unit,
        onBusy: () -> Unit,
        onFree: () -> Unit,
        onAll: () -> Unit
    )

    /**
     * The four callbacks are positional; which button each one is bound to is decided by the
     * implementation.
     */
    fun showLocationServiceDialog(
        context: Context,
        onFirst: () -> Unit,
        onSecond: () -> Unit,
        onThird: () -> Unit,
        onFourth: () -> Unit
    )

    fun showSetAsDriverDialog(
        context: Context,
        vehicleRegNum: String,
        onConfirm: () -> Unit,
        onCancel: () -> Unit
    )

    fun showEnableLocationDialog(
        context: Context,
        onConfirm: () -> Unit,
        onCancel: () -> Unit
    )
}
