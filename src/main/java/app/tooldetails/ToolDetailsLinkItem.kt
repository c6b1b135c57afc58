/*
 * List row that shows a tool Link. createViewHolder inflates the row, stores the holder and wires
 * its two click areas. bind then fills in the title and icon from the link and showIcon fields,
 * using the stored holder. Later changes to link or showIcon appear only when bindLink runs again.
 */
package app.tooldetails

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import app.tool.Link

class ToolDetailsLinkItem(private val listener: ToolLinkListener?) : ListItemModel() {

    lateinit var context: Context
    lateinit var toolDetailsLinkHolder: ToolDetailsLinkViewHolder

    var link: Link? = null
    var showIcon = true

    fun bindLink() {
        // Returns without doing anything until createViewHolder has stored a holder.
        if (!::toolDetailsLinkHolder.isInitialized)
            return

        val titleText = toolDetailsLinkHolder.titleText
        titleText.text = link?.let {
            it.name
        }

        // Uses GONE rather than INVISIBLE, so a hidden icon frees its space.
        if (showIcon)
            toolDetailsLinkHolder.iconImage.visibility = View.VISIBLE
        else
            toolDetailsLinkHolder.iconImage.visibility = View.GONE
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        bindLink()
    }

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context

        this.toolDetailsLinkHolder = ToolDetailsLinkViewHolder.createHolder(context, parent)

        // The link is read at click time; if there is no link, the click does nothing.
        this.toolDetailsLinkHolder.rootLayout.setOnClickListener {
            this.link?.let { listener?.onPrimaryAction(this, it) }
        }

        this.toolDetailsLinkHolder.actionContainer.setOnClickListener {
            this.link?.let { listener?.onSecondaryAction(this, it) }
        }

        return toolDetailsLinkHolder
    }
}
