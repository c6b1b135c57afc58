/*
 * Binds ServiceBooking entries to machine-style rows. Each row shows the vehicle name, a distance,
 * a status badge and a colored next-service line. setServices only replaces the backing list,
 * which getItemCount and onBindViewHolder read. A tap on a row passes that row's booking to the
 * optional listener.
 */
package app.vehiclecontrol2

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.booking2.ServiceBooking
import app.format.DistanceFormatter
import app.fleet2.BookingStatus
import app.i18n.formatDate
import app.i18n.normalize
import app.machines.holder.MachineAdvancedViewHolder
import app.mapping.displayName
import app.mapping.formattedValue
import app.mapping.isDatePast
import app.mapping.isWithinLimit
import app.mapping.maintenanceStatusIcon
import app.mapping.roundedTotal
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R

class VehicleServicesAdapter(
	private var context: Context,
	private val listener: OnServiceClickListener?,
) : RecyclerView.Adapter<MachineAdvancedViewHolder>() {

	private var recyclerView: RecyclerView? = null

	private var services = emptyList<ServiceBooking>()

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachineAdvancedViewHolder {
		return MachineAdvancedViewHolder.MachineAdvancedViewHolderFactory.create(context, parent)
	}

	override fun onBindViewHolder(holder: MachineAdvancedViewHolder, position: Int) {
		val service = services[position]
		holder.container.setOnClickListener { onServiceClicked(service, it) }
		holder.statusText.text = service.vehicle?.displayName
		holder.secondaryText.text = DistanceFormatter.formatKilometers(service.vehicle?.formattedValue, withSpace = true)
		holder.iconView.setImageResource(R.drawable.vehicle_control_service)
		// Rows are recycled, so both branches set the badge visibility. INVISIBLE keeps the
		// badge's layout space when there is no status icon.
		service.vehicle?.maintenanceStatusIcon?.let {
			holder.badgeView.setImageResource(it)
			holder.badgeView.visibility = View.VISIBLE
		} ?: kotlin.run { holder.badgeView.visibility = View.INVISIBLE }
		// A vehicle with status none shows a dash and the no-service label. A null vehicle makes
		// this comparison false and falls into the else branch.
		if (service.vehicle?.machineMaintenanceStatus == BookingStatus.none) {
			holder.primaryText.text = "-"
			holder.primaryText.setTextColor(ContextCompat.getColor(context, R.color.vehicle_control_normal_color))
			holder.labelView.text = "no_service".normalize()
		} else {
			var hasDate = false
			holder.labelView.text = "next_service_after".normalize()
			// The text must be cleared first because the parts below are appended, and a recycled
			// view would otherwise keep the previous row's text.
			holder.primaryText.text = ""
			service.nextServiceDate?.let {
				val nextServiceDateColor = if (service.isDatePast) {
					ContextCompat.getColor(context, R.color.vehicle_control_overdue_color)
				} else {
					ContextCompat.getColor(context, R.color.vehicle_control_normal_color)
				}
				// Each appended part carries its own color span over its full length, so the date,
				// separator and distance can have different colors within one text view.
				SpannableString(it.formatDate("dd/MM/yyyy")).let { string ->
					string.setSpan(ForegroundColorSpan(nextServiceDateColor), 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					holder.primaryText.append(string)
				}
				hasDate = true
			}
			service.roundedTotal?.let {
				// The separator is added only after a date. A row with both values reads as date
				// (dd/MM/yyyy), then "or", then the distance. A row with one value shows it alone,
				// and a row with neither leaves the text empty.
				if (hasDate) {
					SpannableString(" " + "or".normalize() + " ").let { string ->
						string.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.vehicle_control_neutral_color)), 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
						holder.primaryText.append(string)
					}
				}
				val nextServiceKmColor = if (service.isWithinLimit) {
					ContextCompat.getColor(context, R.color.vehicle_control_overdue_color)
				} else {
					ContextCompat.getColor(context, R.color.vehicle_control_normal_color)
				}
				SpannableString(DistanceFormatter.formatKilometers(it, withSpace = true)).let { string ->
					string.setSpan(ForegroundColorSpan(nextServiceKmColor), 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					holder.primaryText.append(string)
				}
			}
		}
	}

	override fun getItemCount() = services.size

	/**
	 * Ids are row positions, so an id follows the position, not the booking it shows.
	 */
	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	private fun onServiceClicked(service: ServiceBooking, view: View) {
		listener?.onServiceClick(service)
	}

	fun setServices(services: List<ServiceBooking>) {
		this.services = services
	}

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
		recyclerView.addItemDecoration(ListDividerDecoration(context))
		this.recyclerView = recyclerView
	}
}
