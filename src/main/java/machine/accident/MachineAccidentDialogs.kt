/*
 * Declares the dialogs of the machine accident flow; each takes a Context to show in and optional
 * callbacks.
 */
package machine.accident

import android.content.Context

interface MachineAccidentDialogs {
    fun showOperationalStateSelection(
        context: Context,
        setAsWorkingCallback: (() -> Unit)?,
        setAsNonOperationalCallback: (() -> Unit)?
    )

    fun showIncorrectDataError(context: Context, callback: (() -> Unit)?)

    fun showAccidentReported(context: Context, hasDiscrepancy: Boolean, callback: (() -> Unit)?)
}
