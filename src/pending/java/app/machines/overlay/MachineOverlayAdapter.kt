/*
 * Builds and fills map overlay cells for machines, acting as the CellHandler that the map overlay
 * calls. createCellView inflates the cell layout, reads the MachineWithPosition from the item's
 * tag, and fills the title, date, speed, fuel, battery and address rows. bindCell refills only the
 * address. The address comes from the machine's cached driverDescription or from a reverse-geocode
 * lookup on the injected GeocoderClient, whose outstanding requests are cancelled before each new
 * lookup and when a map drag starts. Taps on the navigate button go to the registered
 * CellReadyListener, and taps on the manual-check link go to the MachineClickListener; either may
 * be null, in which case the tap does nothing.
 */
package app.machines.overlay

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tortevio.vallevel.R
import app.fleet2.MachineWithPosition
import app.geocode.GeocoderClient
import i18n.formatDate
import i18n.normalize
import app.map.MapDrawableItem
import app.mapoverlay2.CellHandler
import app.mapoverlay2.CellHolder
import app.mapoverlay2.CellReadyListener
import app.mapping.MapMarkers
import mapping.getBatteryIconRes
import mapping.getBatteryLabel
import mapping.getLowBatteryHint
import mapping.nameSummary
import mapping.needsManualCheck
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MachineOverlayAdapter : CellHandler, KoinComponent {
    /**
     * Set through registerListener; a navigate tap calls onCellReady on it.
     */
    private var listener: CellReadyListener? = null
    private var machineListener: MachineClickListener? = null
    /**
     * Lazily injected by Koin; one client serves the address lookups of every cell, so a cancel
     * here also drops another cell's pending lookup.
     */
    private val service: GeocoderClient by inject()

    fun setMachineClickListener(callback: MachineClickListener?) {
        machineListener = callback
    }

    override fun registerListener(callback: CellReadyListener?) {
        listener = callback
    }

    override fun holderFor(view: View): CellHolder = OverlayViewHolder(view)

    override fun bindCell(holder: CellHolder, mapDrawableItem: MapDrawableItem) {
        // Items whose tag is not a machine, or holders of another type, are skipped without any
        // change.
        val machine = mapDrawableItem.tag as? MachineWithPosition
        if (machine != null && holder is OverlayViewHolder) {
            bindAddress(holder, machine)
        }
    }

    override fun createCellView(
        context: Context,
        container: ViewGroup,
        mapDrawableItem: MapDrawableItem,
        isSelected: Boolean,
    ): View {
        val view =
            LayoutInflater
                .from(
                    context,
                ).inflate(R.layout.operation_machines_map_overlay_cell_layout, container, false)

        // Without a machine tag the raw inflated layout is returned, with no text and no click
        // handlers.
        val machine = mapDrawableItem.tag as? MachineWithPosition ?: return view
        val holder = OverlayViewHolder(view)

        holder.navigateButton.setOnClickListener { v ->
            onNavigateClick(this, mapDrawableItem, v)
        }
        holder.navigateLabel.text = "navigate".normalize()
        holder.titleView.text = machine.nameSummary()

        // Date - show if exists
        if (machine.lastCommunicationTime != null) {
            holder.dateView.visibility = View.VISIBLE
            holder.dateIcon.visibility = View.VISIBLE
            // Shows day/month/year followed by 24-hour time.
            holder.dateView.text =
                machine.lastCommunicationTime?.formatDate("dd/MM/yyyy, HH:mm")
        } else {
            holder.dateView.visibility = View.GONE
            holder.dateIcon.visibility = View.GONE
        }

        // Speed
        val speed = machine.positionSpeed
        // A null or negative speed hides the row; a speed of 42 shows "42 km/h".
        if (speed != null && speed >= 0) {
            holder.speedView.text = "$speed km/h"
            holder.speedLayout.visibility = View.VISIBLE
        } else {
            holder.speedView.text = ""
            holder.speedLayout.visibility = View.GONE
        }

        // Fuel level
        val fuelLevelPercentage = machine.fuelLevel
        // The raw level only decides visibility; the shown text comes from getFuelLevelFormatted.
        if (fuelLevelPercentage != null && fuelLevelPercentage >= 0) {
            holder.fuelView.text = machine.getFuelLevelFormatted()
            holder.fuelLayout.visibility = View.VISIBLE
        } else {
            holder.fuelView.text = ""
            holder.fuelLayout.visibility = View.GONE
        }

        // Battery status (device status)
        val device = machine.device
        val batteryLabel = device?.getBatteryLabel()
        // The battery row needs both a device and a non-empty label; a missing icon resource
        // clears the image rather than leaving a layout default.
        if (device != null && !batteryLabel.isNullOrEmpty()) {
            holder.statusLayout.visibility = View.VISIBLE
            holder.statusText.text = batteryLabel
            val iconRes = device.getBatteryIconRes()
            if (iconRes != null) {
                holder.icon.setImageResource(iconRes)
            } else {
                holder.icon.setImageDrawable(null)
            }

            // Show manual check link for low battery
            if (device.needsManualCheck()) {
                holder.linkView.visibility = View.VISIBLE
                holder.linkView.text = device.getLowBatteryHint()
                // OR-ing keeps the text's existing paint flags and adds the underline.
                holder.linkView.paintFlags = holder.linkView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                holder.linkView.setOnClickListener { v ->
                    onMachineClick(this, machine, v)
                }
            } else {
                holder.linkView.visibility = View.GONE
            }
        } else {
            holder.statusLayout.visibility = View.GONE
            holder.statusText.text = ""
            holder.icon.setImageDrawable(null)
        }

        // Address
        if (isSelected) {
            // Only the selected cell starts a geocode lookup; other cells show the cached
            // description or the loading text.
            bindAddress(holder, machine)
        } else {
            holder.addressView.text =
                machine.driverDescription ?: "address_loading".normalize()
        }

        // Hide header and bottom layouts
        holder.headerLayout.visibility = View.GONE
        // Header and bottom sections are always hidden in this overlay.
        holder.bottomLayout.visibility = View.GONE

        return view
    }

    override fun onDragStarted() {
        // Cancel pending geocoding requests
        service.cancelRequests()
    }

    private fun bindAddress(
        holder: OverlayViewHolder,
        machine: MachineWithPosition,
    ) {
        // Cancelling first means only the lookup from the latest call can still update an address
        // view.
        service.cancelRequests()

        // driverDescription doubles as the cache: a successful lookup stores its result there, so
        // later binds skip the network.
        if (machine.driverDescription != null) {
            holder.addressView.text = machine.driverDescription
        } else {
            val latitude = machine.positionLatitude
            val longitude = machine.positionLongitude
            // With no usable position, the address is blanked and no request is sent.
            if (!MapMarkers.hasPosition(machine) || latitude == null || longitude == null) {
                holder.addressView.text = ""
                return
            }

            // Show temporary message
            holder.addressView.text = "address_loading".normalize()
            // The machine id is passed as the request tag; the result is applied only when the
            // returned tag matches, so a reply tagged 7 is ignored for a machine with id 12.
            service.reverseGeocode(
                latitude,
                longitude,
                machine.machineId,
                onResult = { address, tag ->
                    if (tag != null && tag is Int && tag == machine.machineId) {
                        machine.driverDescription = address
                        holder.addressView.text = address
                    }
                },
                onError = {
                    holder.addressView.text = ""
                },
            )
        }
    }

    private fun onNavigateClick(
        adapter: MachineOverlayAdapter,
        mapDrawableItem: MapDrawableItem,
        view: View,
    ) {
        // Passes the tapped item to the cell listener; nothing happens if none is registered.
        adapter.listener?.onCellReady(adapter, mapDrawableItem)
    }

    private fun onMachineClick(
        adapter: MachineOverlayAdapter,
        machine: MachineWithPosition,
        view: View,
    ) {
        // Passes the machine whose manual-check link was tapped; nothing happens if no listener is
        // set.
        adapter.machineListener?.onMachineClick(adapter, machine)
    }
}
