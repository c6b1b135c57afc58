/*
 * Shows a list of DeviceConfiguration entries as DetailsViewHolder rows and reports row taps to an
 * optional DeviceInputListener. The host hands over data through setItems. Each bind fills the
 * title from the input's label. The value shows either the chosen configuration's name or a
 * localized "not used" text.
 */
package app.deviceinput2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceConfiguration
import app.i18n.normalize
import app.mapping.getInputLabel
import app.mapping.hasValidInput
import app.ui.ListDividerDecoration
import ui.details.DetailsViewHolder

class DeviceInputAdapter(context: Context, private val listener:
DeviceInputListener?): RecyclerView.Adapter<DetailsViewHolder>() {

    private var context: Context = context
    private var items = emptyList<DeviceConfiguration>()
    private var recyclerView: RecyclerView? = null

    /**
     * Whether the input counts as valid picks the value text. For example, a valid input with
     * configuration named "A" shows "A". An invalid one shows the localized
     * "install_input_configuration_not_used" string.
     */
    override fun onBindViewHolder(holder: DetailsViewHolder, position: Int) {
        val deviceInput = items[position]

        holder.rootLayout.setOnClickListener {
            listener?.onDeviceInputClick(deviceInput)
        }

        holder.titleView.text = deviceInput.getInputLabel()
        if(deviceInput.hasValidInput())
            holder.valueView.text = deviceInput.configuration?.name
        else
            holder.valueView.text = normalize("install_input_configuration_not_used")

        // Rows show only title and value, so the detail line stays hidden on every bind.
        holder.detailView.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailsViewHolder {
        return DetailsViewHolder.create(context, parent)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Ids follow the position, not the item, so a reordered list reuses ids by slot.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Each attach adds a new divider decoration to the RecyclerView it receives.
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }

    /**
     * Only the list reference is replaced here.
     */
    fun setItems(items: List<DeviceConfiguration>) {
        this.items = items
    }
}
