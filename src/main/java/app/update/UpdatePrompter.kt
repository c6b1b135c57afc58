/*
 * Declares two update prompts, one for a required update and one for an optional one, each with a
 * store URL and optional callbacks.
 */
package app.update

import android.content.Context

interface UpdatePrompter {
    fun showUpdateRequired(
        context: Context,
        appStoreUrlString: String,
        onUpdate: (() -> Unit)?,
        onCancel: (() -> Unit)?
    )
    fun showUpdateAvailable(
        context: Context,
        appStoreUrlString: String,
        onUpdate: (() -> Unit)?,
        onCancel: (() -> Unit)?
    )
}
