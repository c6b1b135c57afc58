/*
 * List item showing one header title: createViewHolder keeps the holder it inflates, and bind
 * writes the stored text, or an empty string, into it.
 */
package tabledetails3

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel

/* Table Details Header Adapter */

/**
 * Table Details Header Adapter
 *
 */
class TableDetailsHeaderAdapter() : ListItemModel() {

    private var headerText: String? = null
    lateinit var context: Context
    lateinit var headerHolder: TableDetailsHeaderHolder

    /**
     * Only stores the text; nothing redraws until the next bind.
     */
    fun setHeaderText(text: String?) {
        this.headerText = text
    }

    fun bindHeader() {
        headerHolder.titleView.text = headerText ?:""
    }

    /**
     * Ignores its arguments; createViewHolder must run first or the lateinit access throws.
     */
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        bindHeader()
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        this.context = context
        headerHolder = TableDetailsHeaderHolder.create(context, parent)
        return headerHolder
    }

}
