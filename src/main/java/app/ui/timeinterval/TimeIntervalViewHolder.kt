/*
 * Holds the views of a time-interval row, looked up once from the inflated layout through the
 * ViewIds ids so that the delegate can read them as plain fields. Each lookup is assigned to a
 * non-null property, so a layout missing any of these ids fails when the holder is built. The
 * factory inflates the layout against the parent without attaching it, and RecyclerView attaches
 * the view itself.
 */
package app.ui.timeinterval

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class TimeIntervalViewHolder(view: View) : BaseViewHolder(view) {

    private val startRow: LinearLayout = view.findViewById(ViewIds.startRow)

    val cellContainer: LinearLayout = view.findViewById(ViewIds.cellContainer)
    val startTitleView: TextView = view.findViewById(ViewIds.startTitle)
    val startValueView: TextView = view.findViewById(ViewIds.startValue)

    val endTitleView: TextView = view.findViewById(ViewIds.endTitle)
    val endValueView: TextView = view.findViewById(ViewIds.endValue)

    val advancedContainer: LinearLayout = view.findViewById(ViewIds.advancedContainer)

    val startPicker: TimePicker = view.findViewById(ViewIds.startPicker)
    val endPicker: TimePicker = view.findViewById(ViewIds.endPicker)

    companion object Factory {
        fun create(context: Context, parent: ViewGroup): TimeIntervalViewHolder {
            val root = LayoutInflater.from(context).inflate(
                R.layout.table_details_time_interval_holder_layout,
                parent,
                false
            )
            return TimeIntervalViewHolder(root)
        }
    }
}
