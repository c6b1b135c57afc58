/*
 * Shows a non-visible list item as a line separator, coloring its container when bound.
 * createViewHolder must run before bind, because it sets the lateinit context and holder that bind
 * reads.
 */
package app.separator

import android.content.Context
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import com.tortevio.vallevel.R

class LineSeparatorAdapter : ListItemModel() {
    init {
        visible = false
        dividerVisible = false
        paddingEnabled = false
    }

    lateinit var context: Context
    lateinit var lineSeparatorHolder: LineSeparatorHolder
    private var color: Int? = null
    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        this.context = context
        lineSeparatorHolder = LineSeparatorHolder.create(context, parent)
        return lineSeparatorHolder
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        // Uses the stored color when one is set, otherwise the SeparatorColor resource.
        val color = if (this.color == null) R.color.SeparatorColor else this.color!!
        // Styles the holder saved in createViewHolder, and resolves the color resource through the
        // saved context.
        lineSeparatorHolder.container.setBackgroundColor(ContextCompat.getColor(context, color))
    }
}
