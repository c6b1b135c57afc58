/*
 * Declares the three work schedule dialogs, each reporting the user's choice through nullable
 * lambdas.
 */
package app.workschedule

import android.content.Context

interface WorkScheduleMessages {

    /**
     * onCallClick is handed a String.
     */
    fun showWorkScheduleError(context: Context, onOkClick: (() -> Unit)?, onCallClick: ((String) -> Unit)?)
    fun showExitWithoutChangesWarning(context: Context, yesAction: (() -> Unit)?, noAction: (() -> Unit)?)
    fun showAutomaticScheduleChoice(
        context: Context,
        onSetAutomaticScheduleLaterClick: (() -> Unit)?,
        onSetAutomaticScheduleClick: (() -> Unit)?
    )
}
