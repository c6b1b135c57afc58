package app.rental

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.fleet.report.TripSummary
import app.fleet2.RentalVehicleType
import app.format.DistanceFormatter
import app.format.NumberParser
import app.i18n.formatDate
import app.i18n.normalize
import app.list.items.ListItemModel
import app.mapping.displayName
import com.tortevio.vallevel.R

/**
 * Row model for one rental vehicle. Set rentalVehicle, status and isLast before binding; getHolder
 * must run before the RecyclerView overload of bindHolder, because it sets context and
 * rentalVehicleHolder.
 */
class RentalVehicleAdapter  : ListItemModel() {

    lateinit var rentalVehicle : TripSummary
    lateinit var rentalVehicleHolder : RentalMachineViewHolder
    /**
     * With the default unspecified, neither status branch runs, so only the names, background and
     * margin are set.
     */
    var status =  RentalVehicleType.unspecified
    var isLast = false
    lateinit var context : Context

    fun bindHolder(holder: RentalMachineViewHolder, context: Context)
    {
        holder.nameView.text = rentalVehicle.displayName()
        holder.descriptionView.text = rentalVehicle.name

        // Returned vehicles show the counter card; ready vehicles hide it and show who approved
        // them instead.
        if (status == RentalVehicleType.returned)
        {
            holder.cardLayout.visibility = View.VISIBLE
            holder.approvedByView.visibility = View.GONE
            holder.label.text = "${"returned".normalize()}:"
            // A null returned date gives null text, so the date view shows empty.
            holder.dateView.text = rentalVehicle.returnedDate?.formatDate("dd/MM/yyyy, HH:mm")
            holder.distanceView.text = DistanceFormatter.formatKilometers(rentalVehicle.distanceKm, true)

            val alarmCount = rentalVehicle.alarmCount
            val crashCount = rentalVehicle.crashCount
            val tamperingCount = rentalVehicle.tamperingCount

            holder.alarmText.text = NumberParser.formatInteger(alarmCount)
            holder.crashText.text = NumberParser.formatInteger(crashCount)
            holder.tamperingText.text = NumberParser.formatInteger(tamperingCount)

            val errorColor = ContextCompat.getColor(context, R.color.error_color)
            val normalColor = ContextCompat.getColor(context, R.color.Black)

            // A null count is handled like zero: green icon and normal text color. The same rule
            // applies to the crash and tampering counters below.
            if (alarmCount != null && alarmCount > 0) {
                holder.alarmIcon.setImageResource(R.drawable.icon_status_red)
                holder.alarmText.setTextColor(errorColor)
            } else {
                holder.alarmIcon.setImageResource(R.drawable.icon_status_green)
                holder.alarmText.setTextColor(normalColor)
            }

            if (crashCount != null && crashCount > 0) {
                holder.crashIcon.setImageResource(R.drawable.icon_status_red)
                holder.crashText.setTextColor(errorColor)
            } else {
                holder.crashIcon.setImageResource(R.drawable.icon_status_green)
                holder.crashText.setTextColor(normalColor)
            }

            if (tamperingCount != null && tamperingCount > 0) {
                holder.tamperingIcon.setImageResource(R.drawable.icon_status_red)
                holder.tamperingText.setTextColor(errorColor)
            } else {
                holder.tamperingIcon.setImageResource(R.drawable.icon_status_green)
                holder.tamperingText.setTextColor(normalColor)
            }
        }
        else if (status == RentalVehicleType.ready)
        {
            holder.cardLayout.visibility = View.GONE
            holder.label.text = "${"approved".normalize()}:"
            holder.dateView.text = rentalVehicle.approvedDate?.formatDate("dd/MM/yyyy, HH:mm")
            holder.approvedByView.visibility = View.VISIBLE
            holder.approvedByView.text = rentalVehicle.approvedByName
        }

        // The cast requires the card to sit inside a LinearLayout; any other parent throws
        // ClassCastException.
        val params = holder.cardLayout.layoutParams as LinearLayout.LayoutParams

        if (isLast)
        {
            holder
                    .container
                    .setBackgroundResource(R.drawable.card_cell_layout_shape)
            // Bottom margin for the last item
            params.bottomMargin = (2 * context.resources.displayMetrics.density).toInt()
        }
        else
        {
            holder
                    .container
                    .setBackgroundResource(R.color.White)
            // Reset, because a recycled holder may still carry the last row's margin.
            params.bottomMargin = 0
        }

        // Assigning the params back makes the view lay itself out again with the new margin.
        holder.cardLayout.layoutParams = params
    }

    override fun getHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder
    {
        this.context = context
        rentalVehicleHolder = (RentalMachineViewHolder.FACTORY.create(context, parent))
        return rentalVehicleHolder
    }

    override fun bindHolder(holder: RecyclerView.ViewHolder, position : Int)
    {
        // Binds the holder this model created in getHolder, not the holder argument.
        bindHolder(rentalVehicleHolder, context)
    }
}
