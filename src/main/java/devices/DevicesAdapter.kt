/*
 * Binds a list of Device records to recycled cells in a RecyclerView. The caller sets devices, and
 * RecyclerView then asks getItemCount, onCreateViewHolder and onBindViewHolder for each visible
 * row. Binding picks visibility, text, label alignment and a busy indicator from the device's
 * fields. A tap on a row is passed to the optional listener.
 */
package devices

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.device.Device
import app.i18n.formatDate
import app.i18n.normalize
import app.mapping.getDeviceTypeKey
import app.mapping.getSerialLabel
import app.mapping.isActiveOrReplacePending
import app.mapping.nameSummary
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R

class DevicesAdapter(private var context: Context, private val listener: DeviceListener?) : RecyclerView.Adapter<DeviceViewHolder>() {

    private var recyclerView: RecyclerView? = null

    /**
     * Replacing this list does not notify the RecyclerView by itself, so the caller must also
     * trigger a refresh.
     */
    var devices: List<Device> = emptyList()

    /**
     * Holders are reused, so each branch below sets every property that the other branch changes;
     * otherwise values from a previous device would remain.
     */
    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = devices[position]
        // The lambda captures this device at bind time, so a tap reports the row's current device
        // even after rebinding.
        holder.rootLayout.setOnClickListener {
            listener?.onDeviceChanged(device)
        }

        if (device.isActiveOrReplacePending) {
            holder.detailsLayout.visibility = View.VISIBLE
            holder.titleView.text = normalize("machines_machine_title")
            holder.subtitleView.text = device.machine?.nameSummary
        } else {
            holder.detailsLayout.visibility = View.GONE
        }

        // The params object is changed in place and then assigned back, so the view requests a new
        // layout.
        val params = holder.labelView.layoutParams as ViewGroup.MarginLayoutParams
        val type = device.getDeviceTypeKey()
        if (type != null) {
            holder.valueView.visibility = View.VISIBLE
            holder.valueView.text = type
            holder.labelView.gravity = Gravity.END
            // setMargins takes pixels, so this 4-pixel gap does not scale with screen density.
            params.setMargins(4, 0, 0, 0)
            holder.labelView.layoutParams = params
        } else {
            holder.valueView.visibility = View.GONE
            holder.labelView.gravity = Gravity.START
            params.setMargins(0, 0, 0, 0)
            holder.labelView.layoutParams = params
        }

        holder.labelView.text = device.getSerialLabel()

        val lastCommunication = device.lastCommunication
        // A device that has never communicated gets the long label and a dash, and a known date
        // gets the short label. If formatDate returns null, the field becomes empty.
        if (lastCommunication == null) {
            holder.dateLabelView.text = normalize("last_communication")
            holder.dateView.text = "-"
        } else {
            holder.dateLabelView.text = normalize("last_communication_short")
            holder.dateView.text = lastCommunication.formatDate("dd/MM/yyyy, HH:mm") ?: ""
        }

        // Identified devices show the spinner. The icon turns INVISIBLE rather than GONE, so it
        // still keeps its space in the row.
        if (device.isIdentified) {
            holder.statusIcon.visibility = View.INVISIBLE
            holder.progressBar.visibility = View.VISIBLE
        } else {
            holder.statusIcon.visibility = View.VISIBLE
            holder.progressBar.visibility = View.GONE
        }

        holder.rootLayout.setBackgroundResource(R.drawable.card_cell_layout_shape)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        return DeviceViewHolder.create(context, parent)
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }

    /**
     * The id equals the position, so the same device gets a new id when it moves to another index.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
