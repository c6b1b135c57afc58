/*
 * Shows ListItemModel rows and lets each model create and bind its holder. Each bind first styles
 * base holders through CellStyles and sets the expanded flag that the attached divider decoration
 * reads. updateItems replaces the list either at once or through a diff.
 */
package app.list.items

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.holder.TicketGroupViewHolder

internal class ModelAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var highlightEnabled = false
    private var attachedRecyclerView: RecyclerView? = null
    private val dividerDecoration by lazy { DividerDecoration(context) }
    private var items = emptyList<ListItemModel>()

    fun updateItems(
        recyclerViewModelsList: List<ListItemModel>,
        immediate: Boolean,
    ) {

        // Immediate replaces the list and rebinds every row. Otherwise the diff against the
        // current list is dispatched with moves detected, and only then is the list swapped.
        if (immediate) {
            items = recyclerViewModelsList
            notifyDataSetChanged()
        } else {
            DiffUtil.calculateDiff(ModelDiffCallback(items, recyclerViewModelsList), true)
                .dispatchUpdatesTo(this)
            items = recyclerViewModelsList
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].getTypeId().toLong()

    override fun getItemViewType(position: Int): Int = items[position].getTypeId()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The divider decoration is added once per recycler view, and only removing the view drops it.
        recyclerView.removeItemDecoration(dividerDecoration)
        recyclerView.addItemDecoration(dividerDecoration)
        attachedRecyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The adapter's flag overwrites any highlighted value the model held.
        item.highlighted = highlightEnabled

        val baseViewHolder = holder as? BaseViewHolder
        if (baseViewHolder != null) {
            // For example, with highlightEnabled true no base holder is expanded, so none of them
            // get dividers.
            baseViewHolder.expanded = item.paddingEnabled && !highlightEnabled
            // Arguments are positional: enabled drives padding, dividerVisible drives minimum
            // height, and visible drives decorations.
            CellStyles.applyStyle(
                context,
                baseViewHolder.rootView,
                highlightEnabled,
                item.enabled,
                item.dividerVisible,
                item.visible,
                item.borderSide
            )
        }

        item.bind(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Uses the first model whose type id equals viewType. If none matches, a ticket group
        // holder is built instead.
        val item = items.find { it.getTypeId() == viewType }
        return if (item != null) {
            item.createViewHolder(context, parent, this)
        } else {
            TicketGroupViewHolder.Factory.create(context, parent)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        val position = holder.getAdapterPosition()
        // Out-of-range positions skip the model callback, including -1 for a holder that has no
        // adapter position.
        if (position >= 0 && position < items.size) {
            items[position].onRecycled(holder)
        }
    }
}
