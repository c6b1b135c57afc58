/*
 * Holds one calendar date together with the color ids marked on it.
 */
package app.calendar

import java.util.Date

class CalendarEvent(val date: Date, val colorIdsList: List<Int>)
