/*
 * Builds and fills a map overlay cell for a Tool. createCellView inflates the layout, wraps it in
 * a ToolCellHolder and sets the name, the battery row, the category and assignment buttons, the
 * beacon distance, the dimming, the last communication line and the address. The address comes
 * from the tool's notes or from a reverse geocode, and a geocoded result is written back into
 * notes. bindCell repeats only the address step, and both bindAddress and onDragStarted call
 * cancelRequests on the shared GeocoderClient. A tap on the card goes to the CellReadyListener
 * from registerListener, while taps on the buttons and the link go to clickListener; either
 * listener may be null, and the tap then does nothing.
 */
package app.map.overlay

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.fleet2.OperationalState
import app.format.DistanceFormatter
import app.format.TimeFormats
import app.geocode.GeocoderClient
import app.i18n.normalize
import app.map.MapDrawableItem
import app.mapoverlay2.CellHandler
import app.mapoverlay2.CellHolder
import app.mapoverlay2.CellReadyListener
import app.mapping.batteryText
import app.mapping.batteryValue
import app.mapping.hasExtraInfo
import app.mapping.hasValidCoordinates
import app.mapping.isActive
import app.mapping.statusMessage
import app.tool.Tool
import com.tortevio.vallevel.R
import device.info.ReminderIntervals
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ToolOverlayRenderer : CellHandler, KoinComponent {
    /**
     * Resolved lazily through Koin on first use. One client instance serves every cell this
     * renderer binds.
     */
    private val service: GeocoderClient by inject()
    private var listener: CellReadyListener? = null
    var clickListener: ToolClickListener? = null

    override fun registerListener(listener: CellReadyListener) {
        this.listener = listener
    }

    override fun holderFor(view: View): CellHolder {
        return ToolCellHolder(view)
    }

    private fun bindAddress(holder: ToolCellHolder, tool: Tool) {
        // Called before any new lookup starts, so requests still pending on the shared client are
        // cancelled first.
        service.cancelRequests()

        // Existing notes take priority. Because a successful geocode stores its address in notes,
        // a later bind of the same tool shows it without another request.
        tool.notes?.let { notes ->
            holder.addressText.text = notes
        } ?: run {
            val lat = tool.position?.latitude
            val lng = tool.position?.longitude

            // The explicit null checks on lat and lng give the call below values the compiler
            // knows are non-null.
            if (tool.hasValidCoordinates() && lat != null && lng != null) {
                holder.addressText.text = normalize("address_loading")

                // The tool's id is sent as the request id, and it must come back non-null and
                // equal to that id for the result to be applied.
                service.reverseGeocodeOnce(lat, lng, tool.toolId, { address, requestId ->
                    // Ignore results that belong to another tool's request
                    if (requestId != null && requestId == tool.toolId) {
                        // Caching the result here sends later binds of this tool down the notes
                        // branch.
                        tool.notes = address
                        holder.addressText.text = address
                    }
                }, {
                    // On failure, the loading text is replaced with an empty line.
                    holder.addressText.text = ""
                })
            } else {
                // Without usable coordinates, no request is made and the address is cleared.
                holder.addressText.text = ""
            }
        }
    }

    /**
     * Rebinds only the address. Items whose tag is not a Tool, and holders of another type, are
     * left untouched.
     */
    override fun bindCell(holder: CellHolder, mapDrawableItem: MapDrawableItem) {
        val tool = mapDrawableItem.tag as? Tool
        if (tool != null && holder is ToolCellHolder) {
            bindAddress(holder, tool)
        }
    }

    override fun onDragStarted() {
        // Cancel any pending reverse geocoding requests
        service.cancelRequests()
    }

    /**
     * resolveAddress chooses between starting a geocode now and only showing the notes or the
     * loading text.
     */
    override fun createCellView(
        context: Context,
        container: ViewGroup,
        mapDrawableItem: MapDrawableItem,
        resolveAddress: Boolean,
    ): View {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.tools_map_overlay_cell_layout, container, false)
        // A non-Tool tag returns the bare inflated layout, with no text or listeners set.
        val tool = mapDrawableItem.tag as? Tool ?: return view
        val holder = ToolCellHolder(view)

        holder.cardLayout.setOnClickListener {
            // A tap on the whole card goes to the CellReadyListener with this renderer and the
            // item, not to clickListener.
            listener?.onCellReady(this, mapDrawableItem)
        }

        holder.nameText.text = tool.name

        // Tool unit row: detail text, icon and optional action link
        val mapPosition = tool.telvoRo?.batteryText()

        // The row is shown only when telvoRo exists and batteryText returns non-empty text.
        // Otherwise the row is hidden and its text and icon are reset.
        if (tool.telvoRo != null && !mapPosition.isNullOrEmpty()) {
            holder.locationRow.visibility = View.VISIBLE
            holder.detailText.text = mapPosition
            val btIcon = tool.telvoRo?.batteryValue()
            // batteryValue supplies a drawable resource id. When it is null, the icon is cleared
            // rather than left as it was.
            if (btIcon != null) {
                holder.typeIcon.setImageResource(btIcon)
            } else {
                holder.typeIcon.setImageDrawable(null)
            }

            if (tool.telvoRo?.isActive() == true) {
                holder.actionLink.visibility = View.VISIBLE
                holder.actionLink.text = tool.telvoRo?.statusMessage()
                // OR-ing the flag keeps the existing paint flags and adds the underline.
                holder.actionLink.paintFlags = holder.actionLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                holder.actionLink.setOnClickListener {
                    clickListener?.onDetailsClick(this, tool)
                }
            } else {
                holder.actionLink.visibility = View.GONE
            }
        } else {
            holder.locationRow.visibility = View.GONE
            holder.detailText.text = ""
            holder.typeIcon.setImageDrawable(null)
        }

        // Category button
        holder.categoryButton.text = tool.category?.name ?: ""
        // Every tool gets the same category styling; only the text changes.
        holder.categoryButton.setTextColor(Color.WHITE)
        holder.categoryButton.setBackgroundResource(R.drawable.category_background_standard)

        // Assignment status button
        if (tool.hasExtraInfo()) {
            // When visible is true, the button shows the my_tool text on the success background.
            // Otherwise it shows the responsible user's name, or empty text if there is none, on
            // the error background.
            if (tool.visible) {
                holder.statusButton.text = normalize("my_tool")
                holder.statusButton.setTextColor(Color.WHITE)
                holder.statusButton.setBackgroundResource(R.drawable.category_background_success)
            } else {
                val statusMessageText = tool.responsibleUser?.name

                holder.statusButton.text = statusMessageText ?: ""
                holder.statusButton.setTextColor(Color.WHITE)
                holder.statusButton.setBackgroundResource(R.drawable.category_background_error)
            }
        } else {
            // Without extra info, the button uses the ordinary text colour from resources instead
            // of white, and a gray background.
            holder.statusButton.text = normalize("not_assigned")
            holder.statusButton.setTextColor(
                ContextCompat.getColor(context, R.color.ordinary_text_color)
            )
            holder.statusButton.setBackgroundResource(
                R.drawable.rounded_button_tool_gray
            )
        }

        // Distance to the tool's beacon
        val distance = tool.telvoRo?.beaconDistance

        // Uses the captured distance. With a value, it shows the BLE location icon and the text
        // from formatMeters, which also receives ReminderIntervals.reminderIntervals. Without one,
        // it hides the text and shows the plain location icon.
        fun bindToolDistance() {
            if (distance != null) {
                holder.locationIcon.setImageResource(R.drawable.icon_location_ble)
                holder.distanceText.text = DistanceFormatter.formatMeters(
                    distance,
                    ReminderIntervals.reminderIntervals
                )
                holder.distanceText.visibility = View.VISIBLE
            } else {
                holder.distanceText.visibility = View.GONE
                holder.locationIcon.setImageResource(R.drawable.icon_location)
            }
        }

        bindToolDistance()

        // Only outOfOrder dims these three views to 0.5. Every other state sets 1.0 explicitly, so
        // the alpha always matches the current tool.
        if (tool.operationalStatus == OperationalState.outOfOrder) {
            holder.nameText.alpha = 0.5f
            holder.categoryButton.alpha = 0.5f
            holder.statusButton.alpha = 0.5f
        } else {
            holder.nameText.alpha = 1.0f
            holder.categoryButton.alpha = 1.0f
            holder.statusButton.alpha = 1.0f
        }

        // The category button calls onReportClick, and the status button below calls
        // onAssignClick.
        holder.categoryButton.setOnClickListener {
            clickListener?.onReportClick(this, tool)
        }

        holder.statusButton.setOnClickListener {
            clickListener?.onAssignClick(this, tool)
        }

        val lastCommunicationDate = tool.lastCommunicationDate
        val relativeTimeString = if (lastCommunicationDate != null) {
            TimeFormats.formatRelative(lastCommunicationDate)
        } else {
            normalize("tool_last_communication_never")
        }

        // The two parts are joined with ": ". For example, a null date gives the
        // last_communication text, then ": ", then the never text.
        holder.lastSeenText.text = normalize("last_communication") + ": " + relativeTimeString

        // When resolveAddress is true, bindAddress may start a lookup. When it is false, the
        // geocoder is never called, and the cell shows cached notes or the loading text.
        if (resolveAddress) {
            bindAddress(holder, tool)
        } else {
            holder.addressText.text = tool.notes ?: normalize("address_loading")
        }

        return view
    }
}
