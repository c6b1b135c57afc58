/*
 * Shows a device's serial number as one full-width text row in a RecyclerView list.
 */
package serialnumber

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel

/**
 * The device's serial number (or beacon id) as one row of a table-details list.
 */
class SerialNumberItem : ListItemModel() {

    var serialNumber: String? = null

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        val textView = TextView(context)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The holder wraps the bare TextView, which bind relies on when it casts itemView.
        return object : RecyclerView.ViewHolder(textView) {}
    }

    /**
     * A null serial number shows as an empty row.
     */
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = serialNumber.orEmpty()
    }
}
