/*
 * Shows a title and a duration in seconds in a two-line row and lets the user pick a new one.
 * setValue stores the value and, once the row has been bound, rewrites the shown text as well. The
 * picker callback goes through setValue and then tells the listener.
 */
package timeinput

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
 * A table row that shows a duration (seconds) as hours and minutes under its title. Unless the row
 * is read-only, a tap opens a 24-hour picker whose choice becomes the new value.
 */
class TimeInputItem(private val listener: TimeInputListener?) : ListItemModel() {
    private var title: String? = null
    private var readOnly = false
    var value: Int = 0
        private set
    /**
     * The value view from the latest bind. It is null before the first bind, and then setValue
     * only changes the number.
     */
    private var valueView: TextView? = null

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setReadOnly(readOnly: Boolean) {
        this.readOnly = readOnly
    }

    fun setValue(value: Int) {
        this.value = value
        valueView?.text = TimeFormats.formatClock(value)
    }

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
        valueView = row.getChildAt(1) as TextView
        valueView?.text = TimeFormats.formatClock(value)
        row.setOnClickListener {
            // readOnly is read at tap time, so a setReadOnly call made after binding applies from
            // the next tap.
            if (!readOnly) {
                // The picker starts from the current value: 3900 seconds opens at 1 hour 5
                // minutes, and a pick of 0:45 stores 2700. The listener takes Int?, but this call
                // never passes null.
                TimePickerDialog(row.context, { _, hours, minutes ->
                    setValue(hours * 3600 + minutes * 60)
                    listener?.onValueChanged(this, value)
                }, value / 3600, value % 3600 / 60, true).show()
            }
        }
    }
}
