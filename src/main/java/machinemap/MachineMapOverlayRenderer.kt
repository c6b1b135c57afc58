/*
 * Builds and fills the info cell shown for a machine marker. createCellView inflates the layout
 * and fills the name and the date, speed, fuel and battery rows. It hides any row whose value is
 * missing or negative. It either resolves the address at once or shows a cached or loading text;
 * bindCell resolves it later for an existing cell. Address lookups use the shared geocoder, and
 * pending requests are cancelled before each lookup and when the map is dragged. A resolved
 * address is stored on the machine, so later cells show it without another lookup.
 */
package machinemap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.fleet2.MachineWithPosition
import app.geocode.GeocoderClient
import app.i18n.formatDate
import app.i18n.normalize
import app.map.MapDrawableItem
import app.mapoverlay2.CellHandler
import app.mapoverlay2.CellHolder
import app.mapoverlay2.CellReadyListener
import app.mapping.getBatteryIconRes
import app.mapping.getBatteryLabel
import app.mapping.hasPosition
import app.mapping.nameSummary
import com.tortevio.vallevel.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MachineMapOverlayRenderer(private val context: Context) : CellHandler, KoinComponent {
    private val geocoder: GeocoderClient by inject()
    private var itemClickListener: CellReadyListener? = null

    override fun registerListener(listener: CellReadyListener) {
        itemClickListener = listener
    }

    override fun holderFor(view: View): CellHolder = MachineCellViewHolder(view)

    override fun bindCell(holder: CellHolder, mapDrawableItem: MapDrawableItem) {
        // Items not tagged with a machine, and holders of another type, are left as they are.
        val machine = mapDrawableItem.tag as? MachineWithPosition ?: return
        if (holder is MachineCellViewHolder) {
            bindAddress(holder, machine)
        }
    }

    override fun createCellView(
            context: Context,
            container: ViewGroup,
            mapDrawableItem: MapDrawableItem,
            loadNow: Boolean
    ): View {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.machines_machines_map_overlay_cell_layout, container, false)
        // An item without a machine tag gets the bare inflated layout, with no fields filled and
        // no click handler.
        val machine = mapDrawableItem.tag as? MachineWithPosition ?: return view

        val holder = MachineCellViewHolder(view)
        // The navigate row reports this handler and the item to the registered listener; with no
        // listener set, the click does nothing.
        holder.navigateLayout.setOnClickListener {
            itemClickListener?.onCellReady(this, mapDrawableItem)
        }
        holder.navigateText.text = normalize("navigate")
        holder.nameText.text = nameSummary(machine)

        // Last communication
        if (machine.lastCommunicationTime != null) {
            holder.dateText.visibility = View.VISIBLE
            holder.dateIcon.visibility = View.VISIBLE
            holder.dateText.text = machine.lastCommunicationTime?.let {
                it.formatDate("dd/MM/yyyy, HH:mm")
            }
        } else {
            holder.dateText.visibility = View.GONE
            holder.dateIcon.visibility = View.GONE
        }

        // Speed
        val speed = machine.positionSpeed
        // A null or negative speed hides the row; otherwise the raw value is shown, e.g. 12.5
        // becomes "12.5 km/h".
        if (speed != null && speed >= 0.0) {
            holder.speedText.text = "$speed km/h"
            holder.speedLayout.visibility = View.VISIBLE
        } else {
            holder.speedText.text = ""
            holder.speedLayout.visibility = View.GONE
        }

        // Fuel level
        val fuelLevel = machine.fuelLevel
        // Visibility depends on fuelLevel, but the text comes from fuelLevelFormatted, so a level
        // of 40.0 with no formatted text shows an empty row.
        if (fuelLevel != null && fuelLevel >= 0.0) {
            holder.secondaryText.text = machine.fuelLevelFormatted ?: ""
            holder.secondaryLayout.visibility = View.VISIBLE
        } else {
            holder.secondaryText.text = ""
            holder.secondaryLayout.visibility = View.GONE
        }

        // Battery
        val device = machine.device
        val batteryLabel = device?.getBatteryLabel()
        // The battery row appears only with a non-empty label; without an icon resource, the icon
        // is cleared and the label stays.
        if (!batteryLabel.isNullOrEmpty()) {
            holder.categoryText.text = batteryLabel
            holder.categoryLayout.visibility = View.VISIBLE
            val batteryRes = device?.getBatteryIconRes()
            if (batteryRes != null) {
                holder.categoryIcon.setImageResource(batteryRes)
            } else {
                holder.categoryIcon.setImageDrawable(null)
            }
        } else {
            holder.categoryText.text = ""
            holder.categoryIcon.setImageDrawable(null)
            holder.categoryLayout.visibility = View.GONE
        }

        // With loadNow the lookup starts at once; otherwise the cell shows the cached description
        // or the loading text and leaves the lookup to bindCell.
        if (loadNow) {
            bindAddress(holder, machine)
        } else {
            holder.addressText.text = machine.driverDescription
                    ?: normalize("address_loading")
        }

        return view
    }

    private fun bindAddress(holder: MachineCellViewHolder, machine: MachineWithPosition) {
        // Pending requests are cancelled on every bind, even when the cached address is used and
        // no new request follows.
        geocoder.cancelRequests()
        if (machine.driverDescription != null) {
            holder.addressText.text = machine.driverDescription
        } else {
            val lat = machine.positionLatitude
            val lng = machine.positionLongitude
            // Without a usable position the address stays blank and no request is made.
            if (!machine.hasPosition() || lat == null || lng == null) {
                holder.addressText.text = ""
                return
            }
            holder.addressText.text = normalize("address_loading")
            // The machine id is passed in the minAccuracy argument. The success callback writes
            // the address only when the returned tag equals that id, so a reply for another
            // machine is dropped.
            geocoder.reverseGeocodeOnce(
                    latitude = lat,
                    longitude = lng,
                    minAccuracy = machine.machineId,
                    onSuccess = { address, tag ->
                        val tagValue = tag
                        if (tagValue != null && tagValue == machine.machineId) {
                            // Caching the address on the machine lets the next bind skip
                            // geocoding.
                            machine.driverDescription = address
                            holder.addressText.text = address
                        }
                    },
                    onError = {
                        holder.addressText.text = ""
                    }
            )
        }
    }

    /**
     * Dragging the map cancels pending lookups, so no address request keeps running while the view
     * moves.
     */
    override fun onDragStarted() {
        geocoder.cancelRequests()
    }
}
