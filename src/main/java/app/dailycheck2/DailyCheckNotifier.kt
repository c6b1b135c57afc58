package app.dailycheck2

import android.content.Context

/**
 * action may be null, so the warning then only needs confirming.
 */
interface DailyCheckNotifier {

    /**
     * Shows the warning that a daily check remark is missing.
     *
     * @param context context used to show the message
     * @param action to run when user confirm the displayed warning
     */
    fun show(context: Context, action: (() -> Unit)?)
}
