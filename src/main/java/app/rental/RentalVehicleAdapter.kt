/*
 * Fills one recycled list row with a rental vehicle's summary. The status picks one of two
 * layouts: a returned layout with distance and three counters, or a ready layout with approval
 * details. The list framework calls createViewHolder to make the row, then bind, which forwards to
 * bindHolder. bindHolder reads the model's fields and ends by setting the row's background and the
 * details block's bottom margin by position.
 */
package app.rental

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.fleet.report.TripSummary
import app.fleet2.ReturnStatus as RentalVehicleType
import app.format.DistanceFormatter
import app.format.NumberParser
import app.i18n.formatDate
import app.i18n.normalize
import app.list.items.ListItemModel
import app.mapping.displayName
import com.tortevio.vallevel.R

/**
 * Row model for one rental vehicle. Set rentalVehicle, status and isLast before binding; bind
 * works on the holder it is given and takes the context from that holder's view.
 */
class RentalVehicleAdapter  : ListItemModel() {

    lateinit var rentalVehicle : TripSummary
    lateinit var rentalVehicleHolder : RentalMachineViewHolder
    var status =  RentalVehicleType.unspecified
    var isLast = false
    lateinit var context : Context

    fun bindHolder(holder: RentalMachineViewHolder, context: Context)
    {
        holder.nameText.text = rentalVehicle.displayName
        holder.typeText.text = rentalVehicle.description

        // Only returned and ready are handled here. The returned branch shows the details block
        // and hides the subtitle, and the ready branch does the reverse.
        if (status == RentalVehicleType.returned)
        {
            holder.detailsLayout.visibility = View.VISIBLE
            holder.subtitleText.visibility = View.GONE
            holder.titleText.text = "${"returned".normalize()}:"
            // A null returnedDate sets the text to null, which clears any date left from an
            // earlier bind of this reused row.
            holder.dateText.text = rentalVehicle.returnedDate?.formatDate("dd/MM/yyyy, HH:mm")
            holder.costText.text = DistanceFormatter.formatKilometers(rentalVehicle.distanceKm, true)

            val alarmCount = rentalVehicle.alarmCount
            val crashCount = rentalVehicle.crashCount
            val tamperingCount = rentalVehicle.tamperingCount

            holder.valueText.text = NumberParser.formatInteger(alarmCount)
            holder.statusText.text = NumberParser.formatInteger(crashCount)
            holder.badgeText.text = NumberParser.formatInteger(tamperingCount)

            val errorColor = ContextCompat.getColor(context, R.color.error_color)
            val normalColor = ContextCompat.getColor(context, R.color.Black)

            // All three counters follow the same rule. Null or zero gives a green icon and black
            // text, and any positive count, such as 3, gives a red icon and error-colored text.
            // Both branches set the icon and the color, so a reused row never keeps an old state.
            if (alarmCount != null && alarmCount > 0) {
                holder.iconView.setImageResource(R.drawable.icon_status_red)
                holder.valueText.setTextColor(errorColor)
            } else {
                holder.iconView.setImageResource(R.drawable.icon_status_green)
                holder.valueText.setTextColor(normalColor)
            }

            if (crashCount != null && crashCount > 0) {
                holder.statusIcon.setImageResource(R.drawable.icon_status_red)
                holder.statusText.setTextColor(errorColor)
            } else {
                holder.statusIcon.setImageResource(R.drawable.icon_status_green)
                holder.statusText.setTextColor(normalColor)
            }

            if (tamperingCount != null && tamperingCount > 0) {
                holder.badgeIcon.setImageResource(R.drawable.icon_status_red)
                holder.badgeText.setTextColor(errorColor)
            } else {
                holder.badgeIcon.setImageResource(R.drawable.icon_status_green)
                holder.badgeText.setTextColor(normalColor)
            }
        }
        else if (status == RentalVehicleType.ready)
        {
            holder.detailsLayout.visibility = View.GONE
            holder.titleText.text = "${"approved".normalize()}:"
            holder.dateText.text = rentalVehicle.approvedDate?.formatDate("dd/MM/yyyy, HH:mm")
            holder.subtitleText.visibility = View.VISIBLE
            holder.subtitleText.text = rentalVehicle.approvedByName
        }

        // The cast needs the details block's layout params to be LinearLayout params; any other
        // type throws ClassCastException.
        val params = holder.detailsLayout.layoutParams as LinearLayout.LayoutParams

        // Both branches set the background and the margin because holders are reused. The last row
        // gets the card cell shape and every other row plain white.
        if (isLast)
        {
            holder
                    .rootLayout
                    .setBackgroundResource(R.drawable.card_cell_layout_shape)
            // Bottom margin for the last item
            params.bottomMargin = (2 * context.resources.displayMetrics.density).toInt()
        }
        else
        {
            holder
                    .rootLayout
                    .setBackgroundResource(R.color.White)
            params.bottomMargin = 0
        }

        // Writing the params back makes the view request a new layout with the changed margin.
        holder.detailsLayout.layoutParams = params
    }

    /**
     * Stores the context and the new holder on this model before returning the holder.
     */
    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder
    {
        this.context = context
        rentalVehicleHolder = (RentalMachineViewHolder.create(context, parent))
        return rentalVehicleHolder
    }

    override fun bind(holder: RecyclerView.ViewHolder, position : Int)
    {
        // Binds the holder argument, which may have been created by another model.
        bindHolder(holder as RentalMachineViewHolder, holder.itemView.context)
    }
}
