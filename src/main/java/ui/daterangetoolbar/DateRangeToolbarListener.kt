/*
 * Receives the new range after a previous or next button click.
 */
package ui.daterangetoolbar

import java.util.Date

interface DateRangeToolbarListener {
    fun onDateRangeChanged(from: Date, to: Date)
}
