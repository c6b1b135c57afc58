package app.schedule

import java.util.Date
import ww.c_2

/**
 * Every field is nullable and nothing here checks day's range or that start precedes end.
 */
class WorkDay {
    @c_2("Day")
    var day: Int? = null
    @c_2("Start")
    var start: Date? = null
    @c_2("End")
    var end: Date? = null
    @c_2("Active")
    var active: Boolean? = null
}
