/*
 * Adds a colored dot under the calendar cell that matches one event's date.
 */
package app.calendar

import app.span.ColorDotSpan
import app.util.DensityUtils
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class EventDayDecorator(private val calendarItem: CalendarEvent) : DayViewDecorator {
    /**
     * The day is converted once at construction, so each shouldDecorate call is only an equality
     * check.
     */
    private val day: CalendarDay = CalendarHelper.toCalendarDay(calendarItem.date)
    override fun decorate(view: DayViewFacade?) {
        if (calendarItem.colorIdsList.isNotEmpty()) {
            // Only the first color id is drawn, even when an event has several. The dot is given 2
            // dp converted to pixels. An event with no color ids gets no span.
            view?.addSpan(ColorDotSpan(DensityUtils.dpToPx(2.0).toFloat(), calendarItem.colorIdsList.first()))
        }
    }

    override fun shouldDecorate(day: CalendarDay): Boolean {
        return day == this.day
    }
}
