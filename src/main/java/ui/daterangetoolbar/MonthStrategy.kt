/*
 * Treats a date range as one calendar month. Each boundary method first moves the date to the next
 * or previous month when asked, then snaps it to that month's first or last moment; format labels
 * the month.
 */
package ui.daterangetoolbar

import app.i18n.endOfMonth
import app.i18n.formatDate
import app.i18n.nextMonth
import app.i18n.previousMonth
import app.i18n.startOfMonth
import java.util.Date

class MonthStrategy : DateRangeStrategy {
    override fun startOf(date: Date) = date.startOfMonth()
    override fun endOf(date: Date) = date.endOfMonth()
    override fun startOfNext(date: Date) = date.nextMonth().startOfMonth()
    override fun endOfNext(date: Date) = date.nextMonth().endOfMonth()
    override fun startOfPrevious(date: Date) = date.previousMonth().startOfMonth()
    override fun endOfPrevious(date: Date) = date.previousMonth().endOfMonth()
    /**
     * Formats the full month name and four-digit year, with the first letter upper-cased.
     */
    override fun format(date: Date): String = date.formatDate("MMMM yyyy").replaceFirstChar { it.titlecase() }
}
