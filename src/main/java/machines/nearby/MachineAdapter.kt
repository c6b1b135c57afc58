/*
 * Binds a list of machines to rows of a RecyclerView, one row per entry. onCreateViewHolder
 * inflates the cell layout into a MachineViewHolder. onBindViewHolder then fills that holder from
 * the machine at the position and hides any label that has nothing to show. Taps on the check-in
 * area and on the info button go to the optional MachineActionListener. Callers set machines and
 * showActions directly, and the shown code does not notify the RecyclerView when they change.
 */
package machines.nearby

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MachineWithPosition
import i18n.normalize
import app.machineimage.MachineImageLoader
import app.mapping.hasValidId
import app.model.HighlightedText
import app.model.TextStyle
import app.model.TextStyler
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MachineAdapter(
    private val context: Context,
    private val listener: MachineActionListener?
) : RecyclerView.Adapter<MachineViewHolder>(), KoinComponent {
    private var recyclerView: RecyclerView? = null
    /**
     * Resolved lazily from Koin, so the lookup happens on first use during the first bind.
     */
    private val styler: TextStyler by inject()
    
    var machines: List<MachineWithPosition> = emptyList()
    var showActions: Boolean = true
    
    /**
     * With a null listener, both click handlers do nothing.
     */
    private fun onCheckInClick(machine: MachineWithPosition, view: View) {
        listener?.onCheckInRequested(machine)
    }
    
    private fun onInfoClick(machine: MachineWithPosition, view: View) {
        listener?.onMachineSelected(machine)
    }

    override fun onBindViewHolder(holder: MachineViewHolder, position: Int) {
        val machine = machines[position]

        // Load machine image
        MachineImageLoader.loadMachineImage(context, holder.machineImage, machine)

        // Build summary text
        val infoParts = mutableListOf<CharSequence>()
        machine.manufacturer?.takeIf { it.isNotEmpty() }?.let { infoParts.add(it) }
        machine.model?.takeIf { it.isNotEmpty() }?.let { infoParts.add(it) }
        machine.productionYear?.takeIf { it.isNotEmpty() }?.let { infoParts.add(it) }
        // Joins the non-empty manufacturer, model and year, falling back to the description. For
        // example, "Volvo", "" and "2019" give "Volvo, 2019". If all three are missing and there
        // is no description, the result is "" and the view is hidden.
        val summary = infoParts.joinToString(", ").ifEmpty { machine.description ?: "" }
        if (summary.isNotEmpty()) {
            holder.summaryText.text = summary
            holder.summaryText.visibility = View.VISIBLE
        } else {
            holder.summaryText.visibility = View.GONE
        }
        
        // Registration number
        styler.updateView(
            holder.registrationNumberText,
            R.color.primary_tag_background_color,
            R.color.primary_tag_background_color
        )
        val registrationNo = machine.registrationNumber
        if (!registrationNo.isNullOrEmpty()) {
            holder.registrationNumberText.text = registrationNo
            holder.registrationNumberText.visibility = View.VISIBLE
        } else {
            holder.registrationNumberText.visibility = View.GONE
        }
        
        // Machine description
        styler.updateView(
            holder.machineDescriptionText,
            R.color.secondary_tag_background_color,
            R.color.secondary_tag_background_color
        )
        val description = machine.description
        // Hides the description when, after trimming, it matches the registration number, as "
        // AB12 " against "AB12" does. A null registration number never matches, so any non-empty
        // description is shown.
        if (!description.isNullOrEmpty() && description.trim() != registrationNo?.trim()) {
            holder.machineDescriptionText.text = description
            holder.machineDescriptionText.visibility = View.VISIBLE
        } else {
            holder.machineDescriptionText.visibility = View.GONE
        }
        
        // Status (check-in status)
        if (machine.hasValidId()) {
            val driverName = machine.driverName
            if (!driverName.isNullOrEmpty()) {
                // Joins the label from normalize and the driver name, then styles the text as
                // subtext in the success colour with the name in bold.
                val text = "${normalize("driver_light_currently_checked_in")}: $driverName"
                styler.updateTextView(
                    holder.descriptionText,
                    TextStyle.subtext,
                    text,
                    highlightedTexts = listOf(HighlightedText(text = driverName, shouldBold = true)),
                    colorId = R.color.success_color
                )
            } else {
                holder.descriptionText.text = normalize("driver_light_currently_checked_in")
            }
        } else {
            holder.descriptionText.text = normalize("driver_light_tap_to_check_in")
        }
        
        // INVISIBLE rather than GONE keeps the button's space, so the row lays out the same either
        // way.
        holder.infoButton.visibility = if (showActions) View.VISIBLE else View.INVISIBLE
        
        // Listeners are set again on each bind, so a recycled row acts on the machine it now shows
        // and not the one it held before.
        holder.checkInContainer.setOnClickListener { view -> onCheckInClick(machine, view) }
        holder.infoButton.setOnClickListener { view -> onInfoClick(machine, view) }
    }

    override fun getItemCount(): Int {
        return machines.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachineViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        // attachToRoot is false because the RecyclerView adds the row itself.
        val view = layoutInflater.inflate(R.layout.driver_light_machine_cell, parent, false)
        return MachineViewHolder(view, context)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val dividerItemDecoration = ListDividerDecoration(context)
        // A new divider is added each time the adapter is attached to a RecyclerView.
        recyclerView.addItemDecoration(dividerItemDecoration)
        this.recyclerView = recyclerView
    }

    override fun getItemId(position: Int): Long {
        // The position itself is the id, so an id follows the slot rather than the machine.
        return position.toLong()
    }
}
