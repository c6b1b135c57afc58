/*
 * Shows one ticket's three totals in a RecyclerView row and reports row taps to a
 * TripInfoListener. createViewHolder must run first: it stores the Context and the
 * TicketViewHolder that bind() later reads, so calling bind() before it throws on the lateinit
 * fields. Callers set ticketValue, showActions, editable and showWarning, and bind() then pushes
 * them into the stored holder. It shows a yellow icon beside each total above zero and colors the
 * value texts. Taps on the row and on the action button both pass this item back, not the tapped
 * view.
 */
package app.ticket.form

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.format.DistanceFormatter
import app.format.TimeFormats
import app.list.items.ListItemModel
import app.mapping.totalAmount
import app.mapping.totalCount
import app.mapping.totalQuantity
import app.ticket.Ticket
import com.tortevio.vallevel.R

class TripInfoItem(private val listener: TripInfoListener?) : ListItemModel() {

    /**
     * Source of the three totals; when it is null every total is null, so all three icons are
     * hidden.
     */
    var ticketValue: Ticket? = null
    var showActions = false
    /**
     * Set only by createViewHolder; bind() writes to this holder rather than to the one the
     * adapter passes in.
     */
    lateinit var workOrderTicketTripHolder: TicketViewHolder
    lateinit var context: Context
    var editable = false
    var showWarning = false
    private var textColor: Int? = null

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context
        this.workOrderTicketTripHolder = TicketViewHolder.create(context, parent)
        // Both listeners capture this item, so the callback receives the model whose fields drive
        // the row.
        workOrderTicketTripHolder.rowLayout!!.setOnClickListener { onPrimaryClicked(this, it) }
        workOrderTicketTripHolder.actionButton!!.setOnClickListener { onSecondaryClicked(this, it) }
        return workOrderTicketTripHolder
    }

    /**
     * Ignores holder and position and redraws the holder stored by createViewHolder.
     */
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        bind()
    }

    private fun onPrimaryClicked(item: TripInfoItem, view: View) {
        listener?.onPrimaryClicked(item)
    }

    private fun onSecondaryClicked(item: TripInfoItem, view: View) {
        listener?.onSecondaryClicked(item)
    }

    fun bind() {
        if (showActions) {
            workOrderTicketTripHolder.actionLayout!!.visibility = View.VISIBLE
            workOrderTicketTripHolder.divider!!.visibility = View.VISIBLE
        } else {
            workOrderTicketTripHolder.actionLayout!!.visibility = View.GONE
            workOrderTicketTripHolder.divider!!.visibility = View.GONE
        }

        // A positive quantity shows the yellow alert icon, and null or zero hides it; the count
        // and amount below follow the same pattern with their own icons.
        val totCig = ticketValue?.totalQuantity
        if (totCig != null && totCig > 0) {
            workOrderTicketTripHolder.alertIcon!!.visibility = View.VISIBLE
            workOrderTicketTripHolder.alertIcon!!.setImageResource(R.drawable.icon_status_yellow)
        }
        else {
            workOrderTicketTripHolder.alertIcon!!.visibility = View.GONE
        }
        workOrderTicketTripHolder.subtitleText!!.text = TimeFormats.formatClock(ticketValue?.totalQuantity)

        val cigDay = ticketValue?.totalCount
        if (cigDay != null && cigDay > 0) {
            workOrderTicketTripHolder.flagIcon!!.visibility = View.VISIBLE
            workOrderTicketTripHolder.flagIcon!!.setImageResource(R.drawable.icon_status_yellow)
        }
        else {
            workOrderTicketTripHolder.flagIcon!!.visibility = View.GONE
        }
        workOrderTicketTripHolder.timeText!!.text = TimeFormats.formatClock(ticketValue?.totalCount)

        val alcPerc = ticketValue?.totalAmount
        if (alcPerc != null && alcPerc > 0.0) {
            workOrderTicketTripHolder.priorityIcon!!.visibility = View.VISIBLE
            workOrderTicketTripHolder.priorityIcon!!.setImageResource(R.drawable.icon_status_yellow)
        }
        else {
            workOrderTicketTripHolder.priorityIcon!!.visibility = View.GONE
        }
        workOrderTicketTripHolder.dueDateText!!.text = DistanceFormatter.formatKilometers(ticketValue?.totalAmount)

        // A set textColor takes precedence over editable; otherwise editable picks between the
        // editable and not-editable color resources, applied alike to all three value texts.
        if (textColor != null) {
            workOrderTicketTripHolder.subtitleText!!.setTextColor(textColor!!)
            workOrderTicketTripHolder.timeText!!.setTextColor(textColor!!)
            workOrderTicketTripHolder.dueDateText!!.setTextColor(textColor!!)
        } else {
            val typedValue = if (editable) {
                ContextCompat.getColor(context, R.color.info_value_text_view_editable_color)
            } else {
                ContextCompat.getColor(context, R.color.info_value_text_view_not_editable_color)
            }
            workOrderTicketTripHolder.subtitleText!!.setTextColor(typedValue)
            workOrderTicketTripHolder.timeText!!.setTextColor(typedValue)
            workOrderTicketTripHolder.dueDateText!!.setTextColor(typedValue)
        }

        if (showWarning) {
            workOrderTicketTripHolder.statusIcon!!.visibility = View.VISIBLE
        }
        else {
            workOrderTicketTripHolder.statusIcon!!.visibility = View.GONE
        }
    }

}
