package ui.daterangetoolbar

import java.util.Date

/**
 * One implementation per DateRangeToolbarType. The next and previous methods return the matching
 * boundary of the adjacent period.
 */
interface DateRangeStrategy {

    fun startOf(date: Date): Date
    fun endOf(date: Date): Date

    fun startOfNext(date: Date): Date
    fun endOfNext(date: Date): Date

    fun startOfPrevious(date: Date): Date
    fun endOfPrevious(date: Date): Date

    fun format(date: Date): String
}
