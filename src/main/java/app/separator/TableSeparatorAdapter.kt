/*
 * Shows a non-visible list item as a separator whose height follows size. createViewHolder stores
 * the context and holder, and each bind resizes the container. createViewHolder must run first
 * because both fields are lateinit.
 */
package app.separator

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import com.tortevio.vallevel.R

class TableSeparatorAdapter : ListItemModel() {
    init {
        visible = false
        paddingEnabled = false
    }

    var size = SeparatorSize.big
    lateinit var separatorHolder: LineSeparatorHolder
    lateinit var context: Context

    private fun updateHeight() {
        val height = when (size) {
            // getDimension returns pixels as a Float, already scaled for screen density.
            SeparatorSize.big -> context.resources.getDimension(R.dimen.table_details_separator_big_height)
            SeparatorSize.small -> context.resources.getDimension(R.dimen.table_details_separator_small_height)
            SeparatorSize.extraSmall -> context.resources.getDimension(R.dimen.table_details_separator_extra_small_height)
        }
        val params = separatorHolder.container.layoutParams
        // toInt truncates, for example 2.75 px becomes 2.
        params.height = height.toInt()
        // Assigning the params back is what makes the view lay out again at the new height.
        separatorHolder.container.layoutParams = params
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        this.context = context
        separatorHolder = LineSeparatorHolder.create(context, parent)
        return separatorHolder
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        updateHeight()
    }
}
