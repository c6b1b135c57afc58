/*
 * Labels the chart's x axis: values are epoch milliseconds from populateChart, shown as hour and
 * minute only.
 */
package app.sensors

import app.i18n.formatDate
import java.util.Date
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class TimeAxisFormatter : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        return Date(value.toLong()).formatDate("HH:mm")
    }
}
