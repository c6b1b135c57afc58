/*
 * Models a header row that can be collapsed, for a RecyclerView list. createViewHolder inflates a
 * holder, keeps it on the item and sends clicks on its layout to the optional listener. bind and
 * bindHeader then copy the item's title, subtitle and expanded flag into that stored holder.
 * setExpanded and setTitle change only fields, so the row must be bound again before the change
 * shows.
 */
package app.tableheader

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.list.items.ListItemModel

class ExpandableHeaderItem(private val listener: HeaderClickListener?) : ListItemModel() {

    lateinit var infoHeaderHolder: InfoHeaderHolder
    lateinit var context: Context
    private var title: String? = null
    private var subtitle: String? = null
    private var expanded = false
    private fun onHeaderClick(view: View) {
        listener?.onHeaderClicked(this)
    }

    /**
     * Expanding also turns paddingEnabled off, and collapsing turns it back on.
     */
    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        paddingEnabled = !expanded
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun bindHeader() {
        // The holder exists only once createViewHolder has run
        if (this::infoHeaderHolder.isInitialized) {
            with(infoHeaderHolder) {
                // A null title is shown as empty text.
                title.text = if (this@ExpandableHeaderItem.title != null) this@ExpandableHeaderItem.title else ""
                this@ExpandableHeaderItem.subtitle.let {
                    // A null or empty subtitle hides the view with GONE, so it takes no space.
                    if (it != null && it.length > 0) {
                        subtitle.text = it
                        subtitle.visibility = View.VISIBLE
                    } else {
                        subtitle.visibility = View.GONE
                    }
                }
                // For example, an expanded header draws its arrow at 270 degrees and a collapsed
                // one at 90 degrees.
                if (expanded) {
                    arrow.rotation = 270.0f
                } else {
                    arrow.rotation = 90.0f
                }
            }
        }
    }

    /**
     * Ignores the holder passed in and updates the one stored by createViewHolder.
     */
    public override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        bindHeader()
    }

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context
        this.infoHeaderHolder = InfoHeaderHolder.create(context, parent)
        infoHeaderHolder.layout.setOnClickListener { view: View -> onHeaderClick(view) }
        return infoHeaderHolder
    }

    init {
        enabled = false
    }
    val isExpanded: Boolean
        get() = expanded
}
