/*
 * Contract for showing warnings with optional confirm and cancel callbacks, including a fixed exit
 * warning.
 */
package warning.dialog

import android.content.Context

interface WarningPresenter {

    fun showWarning(context: Context, message: String, okFunction: (() -> Unit)?, cancelFunction: (() -> Unit)?)

    fun showExitWarning(context: Context, okFunction: (() -> Unit)?, cancelFunction: (() -> Unit)?)
}
