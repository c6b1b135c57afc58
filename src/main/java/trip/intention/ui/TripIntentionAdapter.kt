/*
 * Shows the intention rows. Each row gets its title, a selection icon that is visible only for
 * enabled items, and a click handler that reports the bound item to the optional listener. The
 * intentions property is read directly on bind and count and does not notify the adapter, so the
 * rows shown only change once the adapter is notified.
 */
package trip.intention.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.journal.entity.TripIntention
import app.list.items.CellStyles
import app.ui.rounding.RoundingType
import app.ui.ListDividerDecoration

class TripIntentionAdapter(
    private val context: Context,
    private val listener: TripIntentionListener?
) : RecyclerView.Adapter<IntentionViewHolder>() {

    private var recyclerView: RecyclerView? = null
    var intentions = emptyList<TripIntention>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntentionViewHolder {
        return IntentionViewHolder.create(context, parent)
    }

    override fun onBindViewHolder(holder: IntentionViewHolder, position: Int) {
        val intention = intentions[position]
        // The lambda captures this item, so a rebind replaces the listener with one for the new
        // position's item.
        holder.container.setOnClickListener { listener?.onIntentionSelected(intention) }
        holder.titleView.text = intention.intention
        holder.iconView.visibility = if (intention.isEnabled) View.VISIBLE else View.GONE
        CellStyles.applyStyle(context, holder.itemView, advanced = true, padding = true, minimalHeight = true, decorations = true, roundingType = RoundingType.all)
    }

    /**
     * Ids equal positions, so an id follows a position rather than an item whenever the order
     * changes.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getItemCount() = intentions.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Each attach adds one divider decoration to that RecyclerView.
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }
}
