/*
 * Wraps an inflated chart row for a RecyclerView, looking up its container and bar chart once at
 * construction so binding code can reach them directly.
 */
package app.datagraph

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.github.mikephil.charting.charts.BarChart

class DataGraphViewHolder(view: View) : BaseViewHolder(view) {
    val container: LinearLayout = view.findViewById(ViewIds.dataGraphContainer)
    val chart: BarChart = view.findViewById(ViewIds.dataGraphChart)

    companion object Factory {
        fun create(context: Context, parent: ViewGroup): DataGraphViewHolder =
                LayoutInflater.from(context).let { inflater ->
                    val view = inflater.inflate(R.layout.table_details_data_graph_layout, parent, false)
                    DataGraphViewHolder(view)
                }
    }
}
