/*
 * Contract for showing error dialogs, given a context and an optional callback.
 */
package app.errorhandling

import android.content.Context

interface ErrorHandler {

    fun showServerUnavailable(context: Context, callback: (()->Unit)?)

    fun handleError(context: Context, error: Throwable?, callback: (()->Unit)?)
}
