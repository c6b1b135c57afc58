/*
 * Keeps a day, week or month range (from, to) for a toolbar and moves it with the toolbar's
 * previous and next buttons. A DateRangeStrategy, chosen once from the type, computes every bound
 * and the label. The label is written to the toolbar's date button after each change. Only button
 * clicks notify the listener; calling setDate, next or previous directly changes the range and
 * label silently.
 */
package ui.daterangetoolbar

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import com.tortevio.unified.ViewIds
import java.util.Date

class DateRangeToolbar(
    private val context: Context?,
    private val type: DateRangeToolbarType,
    date: Date?,
    date2: Date?,
    private val toolbar: ViewGroup,
    private val listener: DateRangeToolbarListener?
) {

    private val strategy: DateRangeStrategy = createStrategy(type)
    private var from: Date = date ?: Date()
    private var to: Date = date2 ?: Date()

    /**
     * setDate(from) replaces both starting values with the bounds of the period containing the
     * first date, so date2 only counts until here.
     */
    init {
        bindButtons()
        setDate(from)
    }
    private fun createStrategy(type: DateRangeToolbarType): DateRangeStrategy =
        when (type) {
            DateRangeToolbarType.day -> DayStrategy()
            DateRangeToolbarType.week -> WeekStrategy()
            DateRangeToolbarType.month -> MonthStrategy()
        }
    private fun notifyListener() {
        listener?.onDateRangeChanged(from, to)
    }
    private fun bindButtons() {

        val prev = toolbar.findViewById<ImageButton>(ViewIds.previousButton)
        val next = toolbar.findViewById<ImageButton>(ViewIds.nextButton)

        prev.setOnClickListener { previous()
            notifyListener()
        }

        next.setOnClickListener { next()
            notifyListener()
        }
    }
    fun updateLabel() {
        val text = strategy.format(from)
        toolbar.findViewById<Button>(ViewIds.dateButton).text = text
    }
    fun setDate(date: Date) {
        from = strategy.startOf(date)
        to = strategy.endOf(date)
        updateLabel()
    }
    fun next() {
        from = strategy.startOfNext(from)
        to = strategy.endOfNext(to)
        updateLabel()
    }
    fun previous() {
        from = strategy.startOfPrevious(from)
        to = strategy.endOfPrevious(to)
        updateLabel()
    }

}
