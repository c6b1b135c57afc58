/*
 * Fills one FleetMachineViewHolder from a FleetMachine in a single pass. The boolean flags set
 * each toggled section to VISIBLE or GONE, the vehicle category decides whether the details block
 * shows, and machine state becomes tag texts with matching colour arrays for the tag container.
 * isAdvanced finally chooses margins and corner rounding for the whole cell. Each flag sets its
 * view both ways, so a recycled holder does not keep visibility from an earlier call for those
 * sections.
 */
package app.fleet

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import machines.FleetMachine
import app.fleet2.BookingStatus
import app.fleet2.VehicleCategory
import app.format.DistanceFormatter
import app.i18n.formatDate
import app.i18n.normalize
import app.machineimage.MachineImageLoader
import app.mapping.operationalStatusText
import app.mapping.operationalStatusColors
import app.mapping.combinedSubtitle
import app.mapping.getServiceStatusTagText
import app.mapping.getStatusColors
import app.mapping.getStatusTagText
import app.mapping.hasLinkedOwner
import app.mapping.vehicleTypePlaceholderIcon
import app.mapping.toStatusColors
import app.mapping.vehicleDescription
import app.ui.rounding.RoundingHelper
import app.ui.rounding.RoundingType
import com.tortevio.vallevel.R

class FleetMachineBinder {
	companion object {
		fun bind(
			context: Context,
			holder: FleetMachineViewHolder,
			machine: FleetMachine,
			allowThumbnail: Boolean,
			allowDetails: Boolean,
			allowFooter: Boolean,
			allowThumbnailContainer: Boolean,
			isAdvanced: Boolean
		){
			// A missing category counts as unknown, which is in the first group below and so shows
			// the details layout.
			val vehicleType = machine.vehicleType ?: VehicleCategory.unknown
			
			
			// the image
			if(allowThumbnail){
				// The placeholder depends only on the category. It is the final image when there
				// is no linked owner, and the fallback handed to the loader otherwise.
				val placeholderIcon: Int = vehicleType.vehicleTypePlaceholderIcon()
				// Only machines with a linked owner go through MachineImageLoader; all others get
				// the placeholder immediately.
				if(machine.hasLinkedOwner()) {
					MachineImageLoader.loadMachineThumbnailWithFallback(
						context,
						holder.machineThumbnailImageView,
						machine,
						placeholderIcon
					)
				} else {
					holder.machineThumbnailImageView.setImageResource(placeholderIcon)
				}
				holder.CardView.visibility = View.VISIBLE
			}else{
				holder.CardView.visibility = View.GONE
			}


			// name
			holder.NameView.text = machine.combinedSubtitle
			
			
			// first
			holder.RowOneIcon.setImageResource(R.drawable.icon_time_work)
			// allowDetails hides only the icons of the four rows. Their labels and values are
			// filled either way, and the whole details block is controlled by the category
			// instead.
			holder.RowOneIcon.visibility = if (allowDetails) { View.VISIBLE } else { View.GONE }
			holder.RowOneText.text = "last_communication".normalize()
			// Read here but used only for the last tag, after every other status tag.
			val online = machine.device?.operationalStatus
			val lastCommunication = machine.device?.lastCommunication
			val date = lastCommunication?.formatDate("dd/MM/yyyy, HH:mm")
			// A missing device, a missing timestamp or a null formatting result all show "-".
			holder.RowOneValue.text = date ?: "-"


			// second
			holder.RowTwoIcon.setImageResource(R.drawable.icon_organization_work)
			holder.RowTwoIcon.visibility = if (allowDetails) { View.VISIBLE } else { View.GONE }
			holder.RowTwoLabel.text = "organisation".normalize()
			// With no company the text is set to null, which a TextView shows as empty, unlike the
			// "-" used in rows one and four.
			holder.RowTwoValue.text = machine.company?.name
			
			
			
			// three 	odometer
			holder.RowThreeIcon.setImageResource(R.drawable.icon_odometer_work)
			holder.RowThreeIcon.visibility = if (allowDetails) { View.VISIBLE } else { View.GONE }
			holder.RowThreeLabel.text = "machine_odometer".normalize()
			holder.RowThreeValue.text = DistanceFormatter.formatKilometers(machine.odometer)
			
			
			
			// four			driver
			holder.RowFourIcon.setImageResource(R.drawable.icon_profile_work)
			holder.RowFourIcon.visibility = if (allowDetails) { View.VISIBLE } else { View.GONE }
			holder.RowFourLabel.text = "driver".normalize()
			// A null or empty driver name both show "-".
			if (machine.driverName != null && !machine.driverName.isNullOrEmpty()) {
				holder.RowFourValue.text = machine.driverName
			}else{
				holder.RowFourValue.text = "-"
			}
			
			
			
			// item visibility
			when(vehicleType){
				// Categories in this group, including unknown, show DetailsLayout. Those in the
				// next group hide it.
				VehicleCategory.unknown, VehicleCategory.car, VehicleCategory.van,
				VehicleCategory.truck, VehicleCategory.bus, VehicleCategory.tractor,
				VehicleCategory.moped, VehicleCategory.terrainBike, VehicleCategory.allTerrainScooter,
				VehicleCategory.snowmobile, VehicleCategory.lightTruck,
				VehicleCategory.mobileHome-> holder.DetailsLayout.visibility = View.VISIBLE
				// A category in neither group reaches the empty else and leaves DetailsLayout as
				// it was.
				VehicleCategory.mc, VehicleCategory.trailer, VehicleCategory.hauler,
				VehicleCategory.forklift, VehicleCategory.heavyMachine,
				VehicleCategory.lawnmower, VehicleCategory.excavator, VehicleCategory.wheelLoader,
				VehicleCategory.lift, VehicleCategory.motorTools , VehicleCategory.tool,
				VehicleCategory.atv,VehicleCategory.asset,VehicleCategory.caravan,
				VehicleCategory.other -> holder.DetailsLayout.visibility = View.GONE
				else -> {}
			}
			
			
			// TAGS
			
			val tags = ArrayList<String?>()
			// tagColor runs parallel to tags: every branch below appends one text and one
			// four-entry array, so index i in both lists describes the same tag. In each array,
			// entries one, two and four are the background colour and entry three is the text
			// colour. Tags appear in this order: new, service, inspection, operational state,
			// device status. For example, a new machine with a non-ok inspection and a known
			// device status gets three tags, in that order.
			val tagColor = ArrayList<IntArray>()
			
			
			// New machines get a tag in the neutral status colours.
			if (machine.isNew) {
				tags.add("common_new".normalize())
				val newColor = ContextCompat.getColor(context, R.color.status_neutral_background_color)
				tagColor.add(intArrayOf(
					newColor,
					newColor,
					ContextCompat.getColor(context,R.color.status_neutral_text_color),
					newColor
				))
			}
			val serviceStatus = machine.serviceStatus
			// Null, ok and unspecified add no tag. Any other service status adds its tag text and
			// its colours.
			if (serviceStatus != null && serviceStatus != BookingStatus.ok && serviceStatus != BookingStatus.unspecified) {
				tags.add(serviceStatus.getServiceStatusTagText())
				val tagColorContainer = serviceStatus.getStatusColors()
				tagColor.add(intArrayOf(
					ContextCompat.getColor(context, tagColorContainer.backgroundColorId),
					ContextCompat.getColor(context, tagColorContainer.backgroundColorId),
					ContextCompat.getColor(context, tagColorContainer.textColorId),
					ContextCompat.getColor(context, tagColorContainer.backgroundColorId)
				))
			}
			val status = machine.inspectionStatus
			// Same rule as the service tag, but the text comes from getStatusTagText instead of
			// getServiceStatusTagText.
			if (status != null && status != BookingStatus.ok && status != BookingStatus.unspecified) {
				tags.add(status.getStatusTagText())
				val tagColorContainer = status.getStatusColors()
				tagColor.add(intArrayOf(
					ContextCompat.getColor(context, tagColorContainer.backgroundColorId),
					ContextCompat.getColor(context, tagColorContainer.backgroundColorId),
					ContextCompat.getColor(context, tagColorContainer.textColorId),
					ContextCompat.getColor(context, tagColorContainer.backgroundColorId)
				))
			}
			
			// The tag text is the machine's vehicleDescription, not the state itself. The colours
			// come from the state combined with its details list, which is empty when the details
			// are null.
			val vehicleState = machine.operationalStatus
			if (vehicleState != null) {
				tags.add(machine.vehicleDescription)
				val tagColorContainer = vehicleState.toStatusColors(machine.operationalStatusDetails ?: emptyList())
				tagColor.add(intArrayOf(
					ContextCompat.getColor(
						context,
						tagColorContainer.backgroundColorId
					),
					ContextCompat.getColor(
						context,
						tagColorContainer.backgroundColorId
					),
					ContextCompat.getColor(
						context,
						tagColorContainer.textColorId
					), ContextCompat.getColor(context, tagColorContainer.backgroundColorId)
				))
			}
			
			
			// The device's operational status, read above as online, adds the last tag with its
			// own text and colours.
			if (online != null) {
				tags.add(online.operationalStatusText)
				val tagColorContainer = online.operationalStatusColors
				tagColor.add(intArrayOf(
					ContextCompat.getColor(
						context,
						tagColorContainer.backgroundColorId
					),
					ContextCompat.getColor(
						context,
						tagColorContainer.backgroundColorId
					),
					ContextCompat.getColor(
						context,
						tagColorContainer.textColorId
					), ContextCompat.getColor(context, tagColorContainer.backgroundColorId)
				))
			}
			
			
			// Both lists go in together and have equal length, because each branch adds to both.
			holder.TagContainer.setTags(tags, tagColor)
			
			
			
			// allowFooter and allowThumbnailContainer each switch one section on or off and do
			// nothing else.
			if (allowFooter) {
				holder.FooterLayout.visibility = View.VISIBLE
			} else {
				holder.FooterLayout.visibility = View.GONE
			}
			
			if (allowThumbnailContainer) {
				holder.ThumbnailContainer.visibility = View.VISIBLE
			} else {
				holder.ThumbnailContainer.visibility = View.GONE
			}
			
			
			
			
			// All margins stay 0 unless isAdvanced. getDimension returns pixels as a float, and
			// toInt drops any fraction.
			var leftRightMargin = 0
			var topMargin = 0
			var bottomMargin = 0
			// isAdvanced gives RoundingType.all with card margins. Otherwise the cell uses
			// RoundingType.no and zero margins.
			val roundingType = if (isAdvanced) {
				leftRightMargin = context.resources.getDimension(R.dimen.table_details_cell_advanced_horizontal_margin).toInt()
				topMargin = context.resources.getDimension(R.dimen.card_cell_margin_top).toInt()
				bottomMargin = context.resources.getDimension(R.dimen.card_cell_margin_bottom).toInt()
				RoundingType.all
			} else {
				RoundingType.no
			}
			
			// Fresh params on every bind replace the view's previous ones: full parent width,
			// content height, and the margins chosen above.
			val layoutParams = LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			)
			layoutParams.setMargins(leftRightMargin, topMargin, leftRightMargin, bottomMargin)
			holder.view.layoutParams = layoutParams
			val roundingHelper = RoundingHelper()
			// The rounding is applied to the cell's root view, the same view that just received
			// the new margins.
			roundingHelper.applyRounding(holder.view, roundingType)
			
			
			
		}
	}
}
