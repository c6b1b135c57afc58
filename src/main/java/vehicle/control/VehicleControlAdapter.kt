/*
 * Binds each MachineMaintenance in vehicles to a MachineAdvancedViewHolder, showing its name
 * summary, a kilometre value and an optional status badge. Row taps go to the optional
 * VehicleClickListener. vehicleControlType picks one icon that every row shares. Both properties
 * are plain fields, so callers that change them must notify the adapter themselves.
 */
package vehicle.control

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.booking2.MachineMaintenance
import app.fleet2.MaintenanceType
import app.format.DistanceFormatter
import app.machines.holder.MachineAdvancedViewHolder
import app.mapping.maintenanceStatusIcon
import app.mapping.formattedValue
import app.mapping.nameSummary
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R

/**
 * Lists vehicles for vehicle control together with their maintenance status.
 */
class VehicleControlAdapter(private val context: Context,
							private val listener: VehicleClickListener?) : RecyclerView.Adapter<MachineAdvancedViewHolder>() {

	private var recyclerView: RecyclerView? = null

	var vehicles: List<MachineMaintenance> = emptyList()
	var vehicleControlType: MaintenanceType = MaintenanceType.unspecified

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachineAdvancedViewHolder {
		return MachineAdvancedViewHolder.MachineAdvancedViewHolderFactory.create(context, parent)
	}

	override fun getItemCount(): Int {
		return vehicles.size
	}

	override fun onBindViewHolder(holder: MachineAdvancedViewHolder, position: Int) {
		val vehicle = vehicles[position]
		// The listener is nullable, so with none set a tap does nothing.
		holder.container.setOnClickListener {
			listener?.onVehicleSelected(vehicle)
		}

		holder.statusText.text = vehicle.nameSummary
		holder.secondaryText.text = DistanceFormatter.formatKilometers(vehicle.formattedValue, withSpace = true)

		// Only service and inspection have icons; any other type, including unspecified, passes
		// resource 0, which clears the image.
		val iconId = when (vehicleControlType) {
			MaintenanceType.service -> R.drawable.vehicle_control_service
			MaintenanceType.inspection -> R.drawable.vehicle_control_inspection
			else -> null
		}
		holder.iconView.setImageResource(iconId ?: 0)

		val statusIcon = vehicle.maintenanceStatusIcon
		if (statusIcon != null) {
			holder.badgeView.setImageResource(statusIcon)
			holder.badgeView.visibility = View.VISIBLE
		} else {
			// INVISIBLE rather than GONE keeps the badge's space in the row layout.
			holder.badgeView.visibility = View.INVISIBLE
		}

		// Cleared on every bind so a recycled holder shows no text from an earlier row.
		holder.primaryText.text = ""
		holder.labelView.text = ""
	}

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
		// The divider is added on each attach, so every RecyclerView this adapter is attached to
		// gets its own decoration.
		recyclerView.addItemDecoration(ListDividerDecoration(context))
		this.recyclerView = recyclerView
	}

	/**
	 * Ids equal positions, so an id follows the slot, not the vehicle, when the list changes.
	 */
	override fun getItemId(position: Int): Long {
		return position.toLong()
	}
}
