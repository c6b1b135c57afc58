package ui.daterangetoolbar

import app.i18n.endOfWeek
import app.i18n.getWeekOfYear
import app.i18n.nextWeek
import i18n.normalize
import app.i18n.previousWeek
import app.i18n.startOfWeek
import app.i18n.utcCalendar
import java.util.Date
import java.util.Locale

class WeekStrategy : DateRangeStrategy {
    override fun startOf(date: Date) = date.startOfWeek()
    override fun endOf(date: Date) = date.endOfWeek()
    /**
     * Steps one week, then snaps, so the range stays aligned to the week boundaries defined by
     * startOfWeek.
     */
    override fun startOfNext(date: Date) = date.nextWeek().startOfWeek()
    override fun endOfNext(date: Date) = date.nextWeek().endOfWeek()
    override fun startOfPrevious(date: Date) = date.previousWeek().startOfWeek()
    override fun endOfPrevious(date: Date) = date.previousWeek().endOfWeek()
    /**
     * The normalized "week_title" text, upper-cased in the default locale, followed by the week-based year
     * and week number joined by a hyphen.
     */
    override fun format(date: Date) ="${normalize("week_title").uppercase(Locale.getDefault())} ${utcCalendar.apply { time = date }.weekYear}-${date.getWeekOfYear()}"
}
