/*
 * Binds each InspectionBooking in the inspections list to a MachineAdvancedViewHolder row showing
 * the vehicle name, a formatted kilometre value, a status badge, and either the next inspection
 * date or a placeholder. A row click passes that row's booking to the optional listener. Assigning
 * inspections does not refresh the view by itself, because nothing in this class calls a notify
 * method.
 */
package app.maintenance2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.booking2.InspectionBooking
import app.fleet2.BookingStatus
import app.format.DistanceFormatter
import app.i18n.formatDate
import app.i18n.normalize
import app.machines.holder.MachineAdvancedViewHolder
import app.mapping.displayName
import app.mapping.formattedValue
import app.mapping.isExpired
import app.mapping.maintenanceStatusIcon
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R

class InspectionAdapter(
    private val context: Context,
    private val listener: InspectionClickListener?
) : RecyclerView.Adapter<MachineAdvancedViewHolder>() {

    /**
     * Read by both onBindViewHolder and getItemCount, so replace it as a whole list and then
     * notify the adapter.
     */
    var inspections = listOf<InspectionBooking>()

    /**
     * Holds the RecyclerView this adapter was last attached to.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Only the booking is forwarded. With a null listener the click does nothing.
     */
    private fun handleItemClick(inspection: InspectionBooking, view: View) {
        listener?.onInspectionClicked(inspection)
    }

    override fun onBindViewHolder(holder: MachineAdvancedViewHolder, position: Int) {
        val inspection = inspections[position]
        // The lambda captures this position's booking, so a recycled holder gets a new click
        // target on every bind.
        holder.container.setOnClickListener {
            handleItemClick(inspection, it)
        }

        holder.statusText.text = inspection.vehicle?.displayName

        // Null when the booking has no vehicle. It is passed to the formatter unchanged.
        val temp = inspection.vehicle?.formattedValue

        // Only the last flag is given; the two options before it keep their defaults
        holder.secondaryText.text = DistanceFormatter.formatKilometers(temp, withSpace = true)

        holder.iconView.setImageResource(R.drawable.vehicle_control_inspection)

        // The badge uses INVISIBLE rather than GONE, so rows without an icon keep the same layout
        // space.
        inspection.vehicle?.maintenanceStatusIcon?.let {
            holder.badgeView.setImageResource(it)
            holder.badgeView.visibility = View.VISIBLE
        } ?: run {
            holder.badgeView.visibility = View.INVISIBLE
        }

        // A null vehicle does not equal none, so it takes the else branch and shows a date or an
        // empty string.
        if (inspection.vehicle?.machineMaintenanceStatus == BookingStatus.none) {
            holder.primaryText.text = "-"
            holder.primaryText.setTextColor(
                ContextCompat.getColor(context, R.color.vehicle_control_normal_color)
            )
            holder.labelView.text = normalize("no_inspection")
        } else {
            // Overdue colouring depends on the booking itself, not on the vehicle's maintenance
            // status.
            if (inspection.isExpired())
                holder.primaryText.setTextColor(ContextCompat.getColor(context, R.color.vehicle_control_overdue_color))
            else
                holder.primaryText.setTextColor(ContextCompat.getColor(context, R.color.vehicle_control_normal_color))

            // Day, month and four-digit year. The text is empty when there is no next date.
            holder.primaryText.text = inspection.nextInspectionDate?.formatDate("dd/MM/yyyy") ?: ""

            holder.labelView.text = normalize("next_inspection")
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MachineAdvancedViewHolder {
        return MachineAdvancedViewHolder.MachineAdvancedViewHolderFactory.create(context, parent)
    }

    override fun getItemCount(): Int {
        return inspections.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A new divider decoration is added on every attach.
        recyclerView.addItemDecoration(ListDividerDecoration(context))

        this.recyclerView = recyclerView
    }

    /**
     * The id is just the position, so it changes whenever items move or the list is replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
