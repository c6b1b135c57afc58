/*
 * Shows a description with an optional divider below as a list row. createViewHolder builds a
 * vertical LinearLayout holding a TextView first and a one-pixel divider second. bind fills those
 * two children by index from the item's fields. The TextView's original colours sit in its tag, so
 * bind can restore them when descriptionColor is null.
 */
package tabledescription

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import com.tortevio.vallevel.R

/**
 * A row of explanatory text in a table list: descriptionColor is a colour resource (null keeps the
 * text's default colour), maxLines caps the shown lines (0 shows all), showDivider draws a line
 * under it.
 */
class TableDescriptionItem : ListItemModel() {
    var description: String? = null
    var descriptionColor: Int? = null
    var maxLines = 0
    var showDivider = true

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        val padding = context.resources.getDimension(R.dimen.info_margin_left).toInt()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The tag keeps the default colours captured before any bind changes them, so a reused
            // row can return to them.
            addView(TextView(context).apply { setPadding(padding, padding / 2, padding, padding / 2); tag = textColors })
            addView(View(context).apply { setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color)) },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
        }
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView as LinearLayout
        (row.getChildAt(0) as TextView).apply {
            text = description ?: ""
            // Without restoring from the tag, a recycled view would keep the colour set for an
            // earlier item.
            descriptionColor?.let { setTextColor(ContextCompat.getColor(context, it)) } ?: setTextColor(tag as ColorStateList)
            // Zero or a negative value means no limit; for example, 3 caps the text at three
            // lines.
            maxLines = if (this@TableDescriptionItem.maxLines > 0) this@TableDescriptionItem.maxLines else Int.MAX_VALUE
        }
        // GONE rather than INVISIBLE, so the hidden divider takes no height.
        row.getChildAt(1).visibility = if (showDivider) View.VISIBLE else View.GONE
    }
}
