/*
 * Binds each booking to a MachineAdvancedViewHolder row. A row shows the vehicle name and
 * formatted distance, a type icon, a status badge, a label chosen by booking kind and finished
 * state, and the booking date colored by due state. Taps go to the optional listener with the
 * row's booking. Nothing here notifies the RecyclerView when bookings is replaced.
 */
package app.bookingslist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.booking2.BookingBase
import app.format.DistanceFormatter
import app.i18n.formatDate
import app.i18n.normalize
import app.machines.holder.MachineAdvancedViewHolder
import app.mapping.isBookingFinished
import app.mapping.isDue
import app.mapping.isInspection
import app.mapping.isService
import app.mapping.serviceStatusIcon
import app.mapping.serviceTypeIcon
import app.mapping.displayName
import app.mapping.formattedValue
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R

class BookingsListAdapter(private val context: Context,
                             private val listener: BookingClickListener?) : RecyclerView.Adapter<MachineAdvancedViewHolder>(){

    private var recyclerView: RecyclerView? = null

    var bookings: List<BookingBase> = listOf()

    override fun onBindViewHolder(holder: MachineAdvancedViewHolder, position: Int) {
        val booking = bookings[position]

        // Set on every bind because holders are recycled, so a tap reports the booking bound now
        // and not an earlier one.
        holder.container.setOnClickListener {
            listener?.onBookingClick(booking)
        }

        holder.statusText.text = booking.vehicle?.displayName
        holder.secondaryText.text = DistanceFormatter.formatKilometers(booking.vehicle?.formattedValue)

        // A null icon hides the view as INVISIBLE, keeping its space in the row; the else branch
        // matters because a recycled holder may still show a previous booking's icon.
        booking.serviceTypeIcon?.let {
            holder.iconView.setImageResource(it)
            holder.iconView.visibility = View.VISIBLE
        } ?: run {
            holder.iconView.visibility = View.INVISIBLE
        }

        booking.serviceStatusIcon?.let {
            holder.badgeView.setImageResource(it)
            holder.badgeView.visibility = View.VISIBLE
        } ?: run {
            holder.badgeView.visibility = View.INVISIBLE
        }

        // Inspection is checked before service; a booking that is neither gets an empty label,
        // which clears text left from a recycled row.
        if (booking.isInspection) {
            if (booking.isBookingFinished) {
                holder.labelView.text = normalize("inspection")
            } else {
                holder.labelView.text = normalize("next_inspection")
            }
        } else if (booking.isService) {
            if (booking.isBookingFinished) {
                holder.labelView.text = normalize("service")
            } else {
                holder.labelView.text = normalize("next_service")
            }
        } else {
            holder.labelView.text = ""
        }

        val dueColor: Int
        val bookingDate  = booking.bookingDate
        // With a date, only an unfinished booking that is due gets the overdue color, so a
        // finished and due booking gets the normal color. With no date the text is "-" in the
        // neutral color. A null formatDate result shows an empty string.
        if (bookingDate != null) {
            dueColor = if (booking.isBookingFinished || !booking.isDue)
                ContextCompat.getColor(context, R.color.vehicle_control_normal_color)
            else
                ContextCompat.getColor(context, R.color.vehicle_control_overdue_color)

            holder.primaryText.text = bookingDate.formatDate("dd/MM/yyyy, HH:mm") ?: ""
        } else {
            dueColor = ContextCompat.getColor(context, R.color.neutral_color)
            holder.primaryText.text = "-"
        }
        holder.primaryText.setTextColor(dueColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachineAdvancedViewHolder {
        return MachineAdvancedViewHolder.MachineAdvancedViewHolderFactory.create(context, parent)
    }

    override fun getItemCount(): Int {
        return bookings.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // A new divider decoration is added each time the adapter is attached to a RecyclerView.
        recyclerView.addItemDecoration(ListDividerDecoration(context))

        this.recyclerView = recyclerView
    }
}
