/*
 * Draws one bar per period score in a bar chart inside a RecyclerView row. createViewHolder
 * inflates the row, stores the context and applies any fixed height. bind then records the holder
 * and calls loadChartData, which builds the entries and colours and finally restyles the chart.
 * Both context and dataGraphHolder are lateinit, so createViewHolder has to run before
 * loadChartData gets past its guard.
 */
package app.datagraph

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.i18n.normalize
import app.list.items.ListItemModel
import com.tortevio.vallevel.R
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import ranking.PeriodScore

/**
 * Holds a single chart holder, set to whichever holder is being bound.
 */
class DrivingBehaviourAdapter : ListItemModel() {

    companion object {
        /**
         * Height given to bars with no usable score; NoDataValueFormatter compares against the
         * same 9.5f literal, so the two values must change together.
         */
        private const val NO_DATA_PLACEHOLDER_VALUE = 9.5f
    }

    var items: List<PeriodScore> = emptyList()
    lateinit var dataGraphHolder: DataGraphViewHolder
    lateinit var context: Context
    /**
     * Used only when positive at view holder creation; null or 0 keeps the height from the
     * inflated layout.
     */
    var fixedHeight: Int? = null

    private fun applyHeight(heightPx: Int) {
        // Replaces the container's params outright, so width is forced to MATCH_PARENT whatever
        // the XML set.
        val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightPx
        )
        dataGraphHolder.container.layoutParams = params
    }

    private fun styleChart() {
        dataGraphHolder.chart.description.isEnabled = false
        dataGraphHolder.chart.setTouchEnabled(false)
        dataGraphHolder.chart.isDragEnabled = true
        dataGraphHolder.chart.setScaleEnabled(false)

        dataGraphHolder.chart.legend.isEnabled = false
        dataGraphHolder.chart.animateY(500)

        val xAxis = dataGraphHolder.chart.xAxis
        // The x value of each bar is its index in items, which this formatter turns into a weekday
        // label.
        xAxis.valueFormatter = WeekdayAxisFormatter()
        xAxis.setDrawGridLines(true)
        xAxis.textColor = context.resources.getColor(R.color.Gray)
        xAxis.setDrawAxisLine(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 12f
        xAxis.labelCount = 7f.toInt()
        xAxis.labelRotationAngle = -45f

        val leftAxis = dataGraphHolder.chart.axisLeft
        leftAxis.setDrawGridLines(true)
        leftAxis.textColor = context.resources.getColor(R.color.Gray)
        leftAxis.granularity = 1f
        leftAxis.setDrawAxisLine(false)
        leftAxis.textSize = 12f
        leftAxis.labelCount = 6f.toInt()
        // A fixed 0 to 107 range keeps the scale the same whatever the scores are.
        leftAxis.axisMinimum = 0f
        leftAxis.axisMaximum = 107f

        dataGraphHolder.chart.axisRight.isEnabled = false
        dataGraphHolder.chart.invalidate()
    }

    fun loadChartData() {
        // Returns without drawing if no holder has been created or bound yet.
        if (!::dataGraphHolder.isInitialized) {
            return
        }

        dataGraphHolder.chart.setNoDataText(normalize("no_data_status"))
        val entries = ArrayList<BarEntry>()
        val colors = ArrayList<Int>()

        // Entries and colours are filled in step, so colours[i] belongs to bar i. For example,
        // scores [80, null, -3] give (0, 80) in the value colour, and (1, 9.5) and (2, 9.5) in the
        // no-value colour.
        items.forEachIndexed { i, item ->
            var barEntry: BarEntry? = null

            items[i].score.let { score ->
                if (score != null && score >= 0) {
                    barEntry = BarEntry(i.toFloat(), score.toFloat())
                    colors.add(context.resources.getColor(R.color.driving_behaviour_chart_value_color))
                } else {
                    barEntry = BarEntry(i.toFloat(), NO_DATA_PLACEHOLDER_VALUE)
                    colors.add(context.resources.getColor(R.color.driving_behaviour_chart_no_value_color))
                }
            }

            entries.add(barEntry!!)
        }

        val barDataSet = BarDataSet(entries, "")
        barDataSet.colors = colors
        barDataSet.valueTextSize = 12f

        val data = BarData(barDataSet)
        data.barWidth = 0.8f

        dataGraphHolder.chart.data = data

        (dataGraphHolder.chart.data as BarData).setValueFormatter(NoDataValueFormatter())

        // Styling runs on every load and ends with invalidate, which redraws the new data.
        styleChart()
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? DataGraphViewHolder)?.let { dataGraphHolder = it }
        loadChartData()
    }

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        // This is the only place context is assigned.
        this.context = context
        dataGraphHolder = DataGraphViewHolder.create(context, parent)
        if (fixedHeight != null && fixedHeight!! > 0) {
            applyHeight(fixedHeight!!)
        }
        return dataGraphHolder
    }
}
