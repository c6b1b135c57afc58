/*
 * Callback contract for the confirmation dialog: onConfirmed hands back the dialog with the
 * possibly null cost, liters and per-liter values, and onCancelled hands back only the dialog.
 */
package app.refueling3

import com.tortevio.unified.mvvm.mycarmodule.refuelingscanconfirmation.RefuelingScanConfirmationFragment

interface RefuelingScanConfirmationListener {
    fun onConfirmed(
        dialog: RefuelingScanConfirmationFragment,
        totalCost: Double?,
        litersAmount: Double?,
        costPerLiterAmount: Double?
    )
    fun onCancelled(dialog: RefuelingScanConfirmationFragment)
}
