package app.sensors

import app.i18n.formatDate
import java.util.Date
import wr.a_2
import yr.e_2

class TimeAxisFormatter : e_2() {
    override fun getAxisLabel(value: Float, axis: a_2?): String {
        // The Float axis value is epoch milliseconds. Only hours and minutes are shown, and the
        // date is dropped.
        return Date(value.toLong()).formatDate("HH:mm")
    }
}
