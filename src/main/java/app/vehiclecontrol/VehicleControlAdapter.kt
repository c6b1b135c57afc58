/*
 * Binds overview items into list rows with a title, an icon, an optional warning badge and a
 * subtitle. The subtitle is either the item's fallback text or a comma-separated list of tappable
 * warnings. Row taps and warning taps both end in the OverviewActionListener's onItemAction. A row
 * tap sends the row's type and a null payload. A warning tap sends the row's type and that
 * warning's own payload, relayed through this adapter acting as each span's SpanClickListener.
 */
package app.vehiclecontrol

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.machines3.VehicleControlOverviewItem
import app.machines3.VisitType
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R

class VehicleControlAdapter(
    private var context: Context,
    private val listener: OverviewActionListener?
) :
    SpanClickListener,
    RecyclerView.Adapter<OverviewViewHolder>() {
    private var recyclerView: RecyclerView? = null
    private var items = emptyList<VehicleControlOverviewItem>()

    /**
     * The span itself is dropped; only its type and payload travel on.
     */
    override fun onSpanClick(span: ActionSpan, type: VisitType, payload: Any?) {
        listener?.onItemAction(type, payload)
    }

    private fun onOverviewClick(
        item: VehicleControlOverviewItem,
        view: View
    ) {
        // Row taps carry no payload, so the view model's safe casts turn them into null events for
        // every type.
        listener?.onItemAction(item.type, null)
    }

    override fun onBindViewHolder(
        holder: OverviewViewHolder,
        position: Int
    ) {
        val item = items[position]
        // The listener is replaced on each bind so the captured item always matches what the
        // recycled holder now shows.
        holder.container.setOnClickListener { view ->
            onOverviewClick(item, view)
        }
        holder.titleView.text = item.title
        holder.iconView.setImageResource(item.iconImageResourceId)
        val warningIconResId = item.getWarningIconResId()
        if (warningIconResId != null) {
            holder.badgeView.setImageResource(warningIconResId)
            holder.badgeView.visibility = View.VISIBLE
        } else {
            holder.badgeView.visibility = View.GONE
        }
        if (item.warningsList.isEmpty()) {
            holder.subtitleView.text = item.noWarningText
        } else {
            // Clearing first is required because holders are recycled and append would otherwise
            // add to the previous row's warnings.
            holder.subtitleView.text = ""
            // A comma is placed before every warning except the first; for example, warnings A, B
            // and C become "A, B, C".
            var needsComma = false
            for (warning in item.warningsList) {
                if (needsComma) {
                    val comma = SpannableString(", ")
                    comma.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.vehicle_control_neutral_color)),
                        0,
                        comma.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    holder.subtitleView.append(comma)
                }
                val span = SpannableString(warning.warningText)
                // Each warning gets its own span, carrying the row's type and the warning's
                // payload and colored by the warning's color resource.
                span.setSpan(
                    ActionSpan(
                        context,
                        warning.warningTextColor,
                        item.type,
                        warning.anObject,
                        this
                    ),
                    0,
                    span.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                holder.subtitleView.append(span)
                needsComma = true
            }
            // Without LinkMovementMethod, taps on the TextView would never reach the
            // ClickableSpan's onClick.
            holder.subtitleView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OverviewViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.vehicle_control_overview_item_layout,
            parent, false
        )
        return OverviewViewHolder(view, context)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Ids are the positions themselves, so an item that moves in the list gets a different id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Replaces the backing list only; redrawing the RecyclerView is left to the caller.
     */
    fun setItems(items: List<VehicleControlOverviewItem>) {
        this.items = items
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A divider decoration is added every time the adapter is attached to a RecyclerView.
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }
}
