/*
 * Builds a padded, full-width TextView row for a RecyclerView list, and on bind copies the item's
 * text into it and sizes the text from style.
 */
package app.description

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import com.tortevio.vallevel.R

/**
 * A row of explanatory text in a table-details list. Style 1 shows it as the smaller secondary
 * text, any other style as body text.
 */
class DescriptionItem : ListItemModel() {
    var text: String? = null
    var style = 0

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        // Left and right padding take the whole info_margin_left dimension, top and bottom take
        // half of it; for example 17 px gives 17 at the sides and 8 above and below, because
        // integer division rounds down.
        val padding = context.resources.getDimension(R.dimen.info_margin_left).toInt()
        val view = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(padding, padding / 2, padding, padding / 2)
        }
        // A plain anonymous holder is enough, since bind reaches the TextView through itemView.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).apply {
            text = this@DescriptionItem.text
            // Only style 1 gets 13sp; any other value, including the default 0, gets 15sp.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, if (style == 1) 13f else 15f)
        }
    }
}
