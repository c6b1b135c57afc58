/*
 * Binds a list of trip summaries into rows inflated from fleet_manager_machine_layout, each held
 * by a MachineViewHolder. Callers assign machines and showMap and then notify the adapter, because
 * onBindViewHolder reads both on every bind. Row clicks go to the optional MachineClickListener:
 * the whole row edits the machine, the action area maps it and the battery badge shows it. Holders
 * are recycled, so each bind sets the battery section, the action area and the private-trip block
 * on every branch and leaves no stale state.
 */
package app.fleet.machine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.CarUsageType
import app.fleet2.TripSummary
import app.format.DistanceFormatter
import app.format.TimeFormats
import app.i18n.normalize
import app.mapping.getBatteryIconRes
import app.mapping.getBatteryLabel
import app.mapping.getLowBatteryHint
import app.mapping.needsManualCheck
import app.mapping.nameSummary
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R

class MachineAdapter(
    private var context: Context,
    private val listener: MachineClickListener?
) : RecyclerView.Adapter<MachineViewHolder>() {

    /**
     * Assigning a new list does not refresh the rows by itself; the caller must notify the adapter
     * afterwards.
     */
    var machines: List<TripSummary> = emptyList()
    var showMap: Boolean = false
    private var recyclerView: RecyclerView? = null

    override fun getItemCount(): Int {
        return machines.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachineViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.fleet_manager_machine_layout, parent, false)
        return MachineViewHolder(itemView, context)
    }

    /**
     * Listeners are set anew on each bind and capture this position's machine, so a recycled
     * holder reports clicks for the item now bound to it.
     */
    override fun onBindViewHolder(holder: MachineViewHolder, position: Int) {
        val machine = machines[position]

        holder.rootLayout.setOnClickListener {
            listener?.onEditMachine(machine)
        }

        holder.actionLayout.setOnClickListener {
            listener?.onMapMachine(machine)
        }

        if (showMap) {
            holder.actionLayout.visibility = View.VISIBLE
            holder.actionLabel.text = "show_on_map".normalize()
        } else {
            // INVISIBLE, unlike GONE, keeps the action area's space reserved in the row.
            holder.actionLayout.visibility = View.INVISIBLE
        }

        holder.titleText.text = machine.nameSummary()

        val battery = machine.device
        val batteryLabel = battery?.getBatteryLabel()
        // The battery section shows only when there is a device and its label is non-empty; a
        // device with an empty label hides the section just as a missing device does.
        if (battery != null && !batteryLabel.isNullOrEmpty()) {
            holder.imageLayout.visibility = View.VISIBLE
            holder.iconLabel.text = batteryLabel
            val iconRes = battery.getBatteryIconRes()
            if (iconRes != null) {
                holder.iconView.setImageResource(iconRes)
            } else {
                holder.iconView.setImageDrawable(null)
            }

            if (battery.needsManualCheck()) {
                holder.badgeText.visibility = View.VISIBLE
                holder.badgeText.text = battery.getLowBatteryHint()
                // OR-ing keeps the text view's other paint flags, and repeating it on a later bind
                // changes nothing.
                holder.badgeText.paintFlags =
                    holder.badgeText.paintFlags or android.graphics.Paint.UNDERLINE_TEXT_FLAG
                holder.badgeText.setOnClickListener {
                    listener?.onShowMachine(machine)
                }
            } else {
                holder.badgeText.visibility = View.GONE
            }
        } else {
            // The label and icon are cleared as well, so nothing from an earlier item is left
            // behind while the section is hidden.
            holder.imageLayout.visibility = View.GONE
            holder.iconLabel.text = ""
            holder.iconView.setImageDrawable(null)
        }

        holder.dateText.text = machine.tripWorkCount.toString()
        holder.distanceText.text = TimeFormats.formatHours(machine.tripWorkTimeSec, true)
        holder.feeText.text = DistanceFormatter.formatKilometers(machine.tripWorkDistanceKm, true)

        // For this usage type the private-trip block is hidden; otherwise it shows the private
        // trip count, hours and kilometres.
        if (machine.carUseType == CarUsageType.benefitCarWithHighProtection) {
            holder.feeLayout.visibility = View.GONE
        } else {
            holder.feeLayout.visibility = View.VISIBLE
            holder.feeValueText.text = machine.tripPrivateCount.toString()
            holder.feeTotalText.text = TimeFormats.formatHours(machine.tripPrivateTimeSec, true)
            holder.feeNoteText.text = DistanceFormatter.formatKilometers(machine.tripPrivateDistanceKm, true)
        }
    }

    /**
     * Ids equal the position, so an item's id changes whenever it moves in the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Each attach adds a divider decoration built from the adapter's context.
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }
}
