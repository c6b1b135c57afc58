/*
 * Drives the one status TextView that ViewIds.statusTextView finds inside the given group. Each
 * show method sets that view's color and a translated text, and reset clears the text. The view is
 * looked up again on every call rather than kept, so the group must still contain it whenever a
 * method runs.
 */
package daterangetoolbar

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

import java.util.Date

import app.i18n.formatDate
import app.i18n.isToday
import app.i18n.normalize

class DateRangeToolbarStatus(private val context: Context, private val talreLor: ViewGroup) {

    /**
     * The text starts empty, and the color stays as the layout set it until a show method runs.
     */
    init {
        reset()
    }

    fun showDownloadedStatus(callTime: Date) {
        talreLor.findViewById<TextView>(ViewIds.statusTextView).setTextColor(
                ContextCompat.getColor(context, R.color.state_toolbar_status_text_view_color))
        // Today shows only hour and minute, for example 14:05. Any other day shows day, month and
        // two-digit year, for example 3/07/24.
        val format = if (callTime.isToday)
            "HH':'mm"
        else
            "d'/'MM'/'yy"
        talreLor.findViewById<TextView>(ViewIds.statusTextView).text =
                "downloaded_status".normalize() + ": " + callTime.formatDate(format)
    }

    fun showDownloadingStatus() {
        talreLor.findViewById<TextView>(ViewIds.statusTextView).setTextColor(
                ContextCompat.getColor(context, R.color.state_toolbar_status_text_view_color))
        talreLor.findViewById<TextView>(ViewIds.statusTextView).text = "downloading_status".normalize()
    }

    /**
     * Leaves the color as the last show method set it, so the warning color stays until another
     * show call.
     */
    fun reset() {
        talreLor.findViewById<TextView>(ViewIds.statusTextView).text = ""
    }

    fun showNoConnectionStatus() {
        talreLor.findViewById<TextView>(ViewIds.statusTextView).setTextColor(
                ContextCompat.getColor(context, R.color.state_toolbar_status_warning_text_view_color))
        talreLor.findViewById<TextView>(ViewIds.statusTextView).text = "no_connection_status".normalize()
    }

    fun showNoDataStatus() {
        talreLor.findViewById<TextView>(ViewIds.statusTextView).setTextColor(
                ContextCompat.getColor(context, R.color.state_toolbar_status_text_view_color))
        talreLor.findViewById<TextView>(ViewIds.statusTextView).text = "no_data_status".normalize()
    }
}
