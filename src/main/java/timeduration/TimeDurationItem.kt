/*
 * Builds a two-line row for a duration in seconds and binds the item's title and value to it. A
 * tap is checked against enabled at the moment it happens. A picked time is stored back in
 * seconds, shown in the row and passed to the listener, which may be null.
 */
package timeduration

import android.app.TimePickerDialog
import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.format.TimeFormats
import app.list.items.ListItemModel
import com.tortevio.vallevel.R

/**
 * A table row that shows a duration (seconds) as hours and minutes under its title. While the row
 * is enabled, a tap opens a 24-hour picker whose choice becomes the new duration.
 */
class TimeDurationItem(private val listener: TimeDurationListener?) : ListItemModel() {
    var title: String? = null
    var timeDuration: Int? = null

    /**
     * bind finds the title and the value by child position, 0 then 1, so the two TextViews must
     * keep this order. Vertical padding is half the horizontal padding.
     */
    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        val padding = context.resources.getDimension(R.dimen.info_margin_left).toInt()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(padding, padding / 2, padding, padding / 2)
            addView(TextView(context))
            addView(TextView(context))
        }
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView as LinearLayout
        (row.getChildAt(0) as TextView).text = title ?: ""
        val valueView = row.getChildAt(1) as TextView
        valueView.text = TimeFormats.formatClock(timeDuration)
        // Set on every bind because a reused row view may still carry another item's state.
        row.isEnabled = enabled
        row.setOnClickListener {
            if (enabled) {
                // A null duration opens the picker at 00:00. 5400 seconds opens it at 1 hour 30
                // minutes, and picking 2:15 stores 8100.
                val current = timeDuration ?: 0
                TimePickerDialog(row.context, { _, hours, minutes ->
                    timeDuration = hours * 3600 + minutes * 60
                    valueView.text = TimeFormats.formatClock(timeDuration)
                    listener?.onTimeDurationChanged(this, timeDuration)
                }, current / 3600, current % 3600 / 60, true).show()
            }
        }
    }
}
