/*
 * Builds and refreshes the machine cells of the map overlay. createCellView inflates a cell and
 * fills the title, last communication time, speed, sensor rows and address, while bindCell later
 * refreshes only the address. An address comes from driverDescription when that is set; otherwise
 * it comes from a reverse geocode, and the result is written back to driverDescription so later
 * binds skip the request. Pending geocodes are cancelled before each address bind and when a map
 * drag starts, and a tap on a cell is reported to the registered CellReadyListener.
 */
package app.mapoverlay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.fleet2.MachineWithPosition
import app.fleet2.SensorValue
import app.geocode.GeocoderClient
import app.i18n.formatDate
import app.i18n.normalize
import app.map.MapDrawableItem
import app.mapping.hasPosition
import app.mapping.isThresholdBreached
import app.mapping.nameSummary
import app.mapping.summaryLine
import app.mapoverlay2.CellHandler
import app.mapoverlay2.CellHolder
import app.mapoverlay2.CellReadyListener
import com.tortevio.vallevel.R
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MachineOverlayAdapter(private val context: Context) :
    CellHandler, KoinComponent {
    private val dataService: GeocoderClient by inject()
    /**
     * Only one listener is held, so registering again replaces it; with none set, a click does
     * nothing.
     */
    private var listener: CellReadyListener? = null

    override fun registerListener(listener: CellReadyListener) {
        this.listener = listener
    }

    override fun holderFor(view: View): CellHolder {
        return MachineCellHolder(view)
    }

    /**
     * Only the address is rebound here, and the other fields keep what createCellView set. Items
     * without a MachineWithPosition tag, or holders of another type, are left untouched.
     */
    override fun bindCell(holder: CellHolder, mapDrawableItem: MapDrawableItem) {
        val position = mapDrawableItem.tag as? MachineWithPosition
        if (position != null) {
            if (holder is MachineCellHolder) {
                val cellHolder = holder
                bindAddress(cellHolder, position)
            }
        }
    }

    override fun createCellView(
        context: Context,
        container: ViewGroup,
        mapDrawableItem: MapDrawableItem,
        waitForAddress: Boolean
    ): View {
        val view = LayoutInflater.from(context).inflate(
            R.layout.temperature_machines_map_overlay_cell_layout,
            container,
            false
        )
        // A non-machine item gets the bare inflated layout with nothing bound and no click
        // handler.
        val position = mapDrawableItem.tag as? MachineWithPosition ?: return view

        val holder = MachineCellHolder(view)
        holder.clickContainerLayout.setOnClickListener {
            onCellClick(this, mapDrawableItem, it)
        }
        holder.navigateView.text = normalize("navigate")

        holder.titleView.text = position.nameSummary()

        val lastCommunicationTime: Date? = position.lastCommunicationTime
        if (lastCommunicationTime != null) {
            holder.dateView.visibility = View.VISIBLE
            holder.iconView.visibility = View.VISIBLE
            holder.dateView.text =
                lastCommunicationTime.formatDate("dd/MM/yyyy, HH:mm")
        } else {
            holder.dateView.visibility = View.GONE
            holder.iconView.visibility = View.GONE
        }
        var speed: Double? = position.positionSpeed
        // A missing or negative speed hides the speed row. For example, 42.5 shows "42.5 km/h",
        // while -1.0 clears the text and hides the row.
        if (speed != null && speed >= 0) {
            holder.speedContainerLayout.visibility = View.VISIBLE
            holder.speedView.text = "${speed} km/h"
        } else {
            holder.speedView.text = ""
            holder.speedContainerLayout.visibility = View.GONE
        }

        fillSensorRows(
            holder.sensorsTitleContainerLayout,
            holder.sensorsValueContainerLayout,
            position.sensors
        )

        // When waitForAddress is false, no geocode is started: the cached driverDescription is
        // shown if present, and the loading text otherwise.
        if (waitForAddress) {
            bindAddress(holder, position)
        } else {
            holder.addressView.text = position.driverDescription ?: normalize("address_loading")
        }

        return view
    }

    override fun onDragStarted() {
        dataService.cancelRequests()
    }

    private fun fillSensorRows(
        titleLayout: LinearLayout,
        valueLayout: LinearLayout,
        sensors: List<SensorValue>
    ) {
        // Both columns are cleared first so that refilling a reused layout does not add duplicate
        // rows. Each sensor then adds one view to each column in the same order, so the i-th title
        // and the i-th value belong to the same sensor.
        titleLayout.removeAllViews()
        valueLayout.removeAllViews()
        for (sensor in sensors) {
            val sensorTitleView = TextView(context)
            val sensorValueView = TextView(context)
            sensorValueView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            sensorTitleView.text = sensor.description
            sensorTitleView.textSize = 12f
            sensorValueView.text = sensor.summaryLine()
            sensorValueView.textSize = 12f
            // A breached sensor gets the flashing animation and the error color on both views;
            // other sensors get gray titles and black values.
            if (sensor.isThresholdBreached) {
                sensorTitleView.animation = AnimationUtils.loadAnimation(context, R.anim.flashing)
                sensorValueView.animation = AnimationUtils.loadAnimation(context, R.anim.flashing)
                sensorTitleView.setTextColor(ContextCompat.getColor(context, R.color.error_color))
                sensorValueView.setTextColor(ContextCompat.getColor(context, R.color.error_color))
            } else {
                sensorTitleView.setTextColor(ContextCompat.getColor(context, R.color.Gray))
                sensorValueView.setTextColor(ContextCompat.getColor(context, R.color.Black))
            }

            titleLayout.addView(sensorTitleView)
            valueLayout.addView(sensorValueView)
        }
    }

    private fun bindAddress(holder: MachineCellHolder, position: MachineWithPosition) {
        // This runs before the cache check, so even a bind that returns early asks the service to
        // drop its pending requests.
        dataService.cancelRequests()

        if (position.driverDescription != null) {
            holder.addressView.text = position.driverDescription
            return
        }

        val latitude = position.positionLatitude
        val longitude = position.positionLongitude

        // Geocoding needs both hasPosition() and non-null coordinates; without them the address is
        // cleared.
        if (position.hasPosition() && latitude != null && longitude != null) {
            holder.addressView.text = normalize("address_loading")
            // machineId is sent as the request key and comes back to the callback. On a match, the
            // address is cached in driverDescription so the next bind shows it without geocoding.
            // The error callback clears the text.
            dataService.reverseGeocodeOnce(latitude, longitude, position.machineId, { address, key ->
                // Only apply the address if it still belongs to this machine
                if (key != null && key == position.machineId) {
                    position.driverDescription = address
                    holder.addressView.text = address
                }
            }, {
                holder.addressView.text = ""
            })
        } else {
            holder.addressView.text = ""
        }
    }

    companion object {

        /**
         * The adapter is passed in explicitly and its listener is read at click time, so a
         * listener registered after the cell was built still gets the click.
         */
        private fun onCellClick(
            adapter: MachineOverlayAdapter,
            mapDrawableItem: MapDrawableItem,
            view: View
        ) {
            adapter.listener?.onCellReady(adapter, mapDrawableItem)
        }
    }
}
