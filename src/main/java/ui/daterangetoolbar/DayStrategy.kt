/*
 * Treats a date range as one calendar day. Each boundary method first moves the date to the next
 * or previous day when asked, then snaps it to that day's start or end; format labels the day.
 */
package ui.daterangetoolbar

import app.i18n.endOfDay
import app.i18n.formatDate
import app.i18n.nextDay
import app.i18n.previousDay
import app.i18n.startOfDay
import java.util.Date

class DayStrategy : DateRangeStrategy {
    override fun startOf(date: Date) = date.startOfDay()
    override fun endOf(date: Date) = date.endOfDay()
    override fun startOfNext(date: Date) = date.nextDay().startOfDay()
    override fun endOfNext(date: Date) = date.nextDay().endOfDay()
    override fun startOfPrevious(date: Date) = date.previousDay().startOfDay()
    override fun endOfPrevious(date: Date) = date.previousDay().endOfDay()
    override fun format(date: Date) = date.formatDate("dd MMM yyyy")
}
