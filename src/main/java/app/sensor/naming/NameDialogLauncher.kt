/*
 * Declares a dialog that edits a name and reports apply or cancel.
 */
package app.sensor.naming

import android.content.Context

interface NameDialogLauncher {
    fun showNameDialog(
        context: Context,
        currentName: String?,
        onApply: ((String) -> Unit)?,
        onCancel: (() -> Unit)?
    )
}
