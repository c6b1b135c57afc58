/*
 * Wraps a list row that shows a temperature chart. The companion factory inflates the graph row
 * layout against the parent without attaching it. The constructor looks up the container and chart
 * views once so that binding code can reach them.
 */
package app.sensors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.github.mikephil.charting.charts.LineChart

class TemperatureGraphHolder(view: View) : BaseViewHolder(view) {


    /**
     * This is null when the inflated layout has no view with this id, so binding code must handle
     * a missing container or chart.
     */
    val container: LinearLayout? = view.findViewById(ViewIds.graphContainer)

    val chart: LineChart? = view.findViewById(ViewIds.graphChart)


    companion object GraphHolderFactory {

        fun create(context: Context, parent: ViewGroup): TemperatureGraphHolder {

            return TemperatureGraphHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.temperature_sensor_data_graph_holder_layout,
                    parent,
                    false
                )
            )
        }
    }
}
