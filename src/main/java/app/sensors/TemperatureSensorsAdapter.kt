/*
 * Turns a list of sensor readings into RecyclerView rows: setting sensors rebuilds items as one
 * header row and then one graph row for each sensor. onCreateViewHolder maps each row's view-type
 * int back to a holder. Binding a graph row builds an MPAndroidChart line chart from the sensor's
 * samples, draws valid alarm thresholds as labelled limit lines, sizes the container and notifies
 * the listener.
 */
package app.sensors

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.KpiSample
import app.fleet2.SensorValue
import app.i18n.normalize
import app.ui.holder.TicketGroupViewHolder
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.tortevio.vallevel.R
import java.util.Locale
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

class TemperatureSensorsAdapter(
    private val context: Context,
    private val listener: TemperatureSensorsListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning runs rebuildItems, so items holds two rows per sensor in sensor order; 3 sensors
     * give 6 rows, with headers at even positions and graphs at odd ones.
     */
    var sensors: List<SensorValue> = listOf()
        set(value) {
            field = value
            rebuildItems()
        }

    var items: MutableList<TemperatureSensorsRecyclerViewItem> = mutableListOf()
        private set

    override fun getItemCount(): Int = items.size

    /**
     * Returns the enum's int, which onCreateViewHolder maps back with findByValue.
     */
    override fun getItemViewType(position: Int): Int = items[position].viewType.value

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        val sensor = data.sensor

        when (holder) {
            is TemperatureHeaderHolder -> {
                // Example: description Cabin and unit °C give the title "Cabin (°C)".
                holder.title?.text = String.format("%s (%s)", sensor.description, sensor.unit)
                // A tap on the header icon reports this row's sensor; nothing happens when
                // listener is null.
                holder.icon?.setOnClickListener { listener?.onSensorSelected(data.sensor) }
            }

            is TemperatureGraphHolder -> {
                var min: Double? = null
                var minLabel: String? = null
                // A threshold is used only when its flag is exactly true; a null or false flag
                // leaves the value and label null, so no limit line is drawn.
                if (sensor.isLowAlarmThresholdValid == true) {
                    min = sensor.lowAlarmThreshold
                    // The label is the translated word uppercased with the device locale, followed
                    // by value and unit; -5.0 with unit °C ends in ": -5.0 °C".
                    minLabel = min?.let {
                        "${normalize("min").uppercase(Locale.getDefault())}: $it ${sensor.unit}"
                    }
                }

                var max: Double? = null
                var maxLabel: String? = null
                if (sensor.isHighAlarmThresholdValid == true) {
                    max = sensor.highAlarmThreshold
                    maxLabel = max?.let {
                        "${normalize("max").uppercase(Locale.getDefault())}: $it ${sensor.unit}"
                    }
                }

                populateChart(
                    holder,
                    sensor.kpiList,
                    min,
                    minLabel,
                    max,
                    maxLabel
                )

                // Fires on every graph bind, including rebinds of recycled rows.
                listener?.onDataChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemViewType: Int): RecyclerView.ViewHolder {
        // Unknown ints, including unspecified's -1, fall back to a TicketGroupViewHolder.
        return when (TemperatureSensorViewType.findByValue(itemViewType)) {
            TemperatureSensorViewType.sensorDataHeader -> {
                TemperatureHeaderHolder.create(context, parent)
            }
            TemperatureSensorViewType.sensorDataGraphCell -> {
                TemperatureGraphHolder.create(context, parent)
            }
            else -> TicketGroupViewHolder.create(context, parent)
        }
    }

    override fun getItemId(position: Int): Long = position.toLong()

    private fun configureChart(holder: TemperatureGraphHolder) {
        // Returns quietly when the holder has no chart view.
        with(holder.chart ?: return) {
            description.isEnabled = false
            // Touch, drag and scale are all off, so the chart only displays data.
            setTouchEnabled(false)
            setDragEnabled(false)
            setScaleEnabled(false)
            legend.isEnabled = false

            xAxis.apply {
                // X values are epoch milliseconds, which TimeAxisFormatter turns into time-of-day
                // labels.
                valueFormatter = TimeAxisFormatter()
                setDrawGridLines(true)
                setDrawAxisLine(true)
                enableGridDashedLine(10f, 10f, 2f)
                gridColor = (
                    ContextCompat.getColor(
                        this@TemperatureSensorsAdapter.context,
                        R.color.temperature_chart_axis_color
                    )
                )
                gridLineWidth = 1f
                position = com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM
                textSize = 12f
                labelCount = 6
                labelRotationAngle = -45f
            }

            axisLeft.apply {
                setDrawGridLines(true)
                setDrawAxisLine(true)
                enableGridDashedLine(10f, 10f, 2f)
                gridColor = (
                    ContextCompat.getColor(
                        this@TemperatureSensorsAdapter.context,
                        R.color.temperature_chart_axis_color
                    )
                )
                gridLineWidth = 1f
                textSize = 12f
                labelCount = 6
            }

            // Only the left axis shows values, and populateChart hangs the limit lines on it.
            axisRight.isEnabled = false

            invalidate()
        }
    }

    /**
     * Builds a one-point dataset that draws no line, circle or value; it places the threshold
     * inside the y range computed from the chart data.
     */
    private fun createLimitDataSet(x: Float, y: Float): LineDataSet {
        val valueSet = LineDataSet(listOf(Entry(x, y)), "")
        with(valueSet) {
            setDrawValues(false)
            setDrawCircles(false)
            setDrawFilled(false)
            lineWidth = 0f
        }

        return valueSet
    }

    /**
     * Line and label share one color, with the label placed at the right, above the line.
     */
    private fun createLimitLine(limit: Float, label: String?): LimitLine {
        return LimitLine(limit, label).apply {
            lineWidth = 1f
            lineColor = (
                ContextCompat.getColor(
                    context,
                    R.color.temperature_chart_limit_line_color
                )
            )

            textSize = 12f
            textColor = (
                ContextCompat.getColor(
                    context,
                    R.color.temperature_chart_limit_line_color
                )
            )
            labelPosition = com.github.mikephil.charting.components.LimitLine.LimitLabelPosition.RIGHT_TOP
        }
    }

    private fun populateChart(
        holder: TemperatureGraphHolder,
        list: List<KpiSample>?,
        min: Double?,
        minLabel: String?,
        max: Double?,
        maxLabel: String?
    ) {
        val sampleEntries: MutableList<Entry> = mutableListOf()
        var layoutParams: LinearLayout.LayoutParams

        // Without a chart view nothing is done, not even resizing the container.
        val chart = holder.chart ?: return
        // Holders are recycled, so limit lines from the previously bound sensor must be removed
        // before new ones are added.
        val limitLineLeft = chart.axisLeft

        // Clear older limit lines
        limitLineLeft.removeAllLimitLines()

        val kpiCollection: MutableList<ILineDataSet> = mutableListOf()

        // A list whose samples are all skipped still takes this branch: it gets an empty dataset,
        // no limit lines and the tall container.
        if (!list.isNullOrEmpty()) {
            for (sample in list) {
                val value = sample.kpiValue
                val date = sample.timestamp

                // Samples missing a value or a timestamp are skipped; x is the timestamp in epoch
                // milliseconds as a float, and y is the reading.
                if (value != null && date != null) {
                    sampleEntries.add(Entry(date.time.toFloat(), value.toFloat()))
                }
            }

            // A chart with data gets a container 700 pixels high and an empty one gets 130; the
            // height is applied to holder.container at the end.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                700
            )

            val lineDataSet = LineDataSet(sampleEntries, "")

            with(lineDataSet) {
                setColor(
                    ContextCompat.getColor(
                        context,
                        R.color.temperature_chart_data_color
                    )
                )
                valueTextSize = 12f
                setDrawCircles(false)
                setDrawCircleHole(false)
                setDrawValues(false)
                setDrawFilled(false)
                lineWidth = 1.5f
            }

            kpiCollection.add(lineDataSet)

            // Threshold points sit at the last kept sample's x; if no samples were kept, no
            // thresholds are drawn.
            val range = sampleEntries.lastOrNull()

            if (range != null) {
                min?.let {
                    limitLineLeft.addLimitLine(createLimitLine(it.toFloat(), minLabel ?: ""))
                    kpiCollection.add(createLimitDataSet(range.x, it.toFloat()))
                    // Leaves 15 percent of the axis range free below the data when a minimum is
                    // drawn; the max branch does the same above.
                    chart.axisLeft.spaceBottom = 15f
                }

                max?.let {
                    limitLineLeft.addLimitLine(createLimitLine(it.toFloat(), maxLabel ?: ""))
                    kpiCollection.add(createLimitDataSet(range.x, it.toFloat()))
                    chart.axisLeft.spaceTop = 15f
                }
            }

            val data = LineData(kpiCollection)

            chart.setData(data)

            // Runs after setData on every bind and ends with invalidate, so the new data is
            // redrawn.
            configureChart(holder)
        } else {
            // Drops data from an earlier bind so the no-data text shows instead.
            chart.clear()

            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                130
            )

            with(chart) {
                setNoDataText(normalize("no_data_for_period"))
                setNoDataTextColor(
                    ContextCompat.getColor(
                        this@TemperatureSensorsAdapter.context,
                        R.color.temperature_chart_no_data_color
                    )
                )
                getPaint(7).setTextSize(36f)
            }
        }
        holder.container?.layoutParams = layoutParams
    }

    private fun rebuildItems() {
        items = mutableListOf()

        sensors.forEach { sensor ->
            val header = TemperatureSensorsRecyclerViewItem(
                TemperatureSensorViewType.sensorDataHeader,
                sensor
            )
            items.add(header)

            val graph = TemperatureSensorsRecyclerViewItem(
                TemperatureSensorViewType.sensorDataGraphCell,
                sensor
            )
            items.add(graph)
        }
    }
}
