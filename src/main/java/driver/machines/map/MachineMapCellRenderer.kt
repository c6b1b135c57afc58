/*
 * Builds the map overlay view for one machine. It inflates the cell layout, reads the
 * MachineWithPosition from the item tag and loads its image. It fills the details, registration,
 * description and status text, hiding any line that has nothing to show. All binding happens in
 * createCellView: bindCell and onDragStarted do nothing, and holderFor only wraps a view. Tag
 * colours and styled text go through the TextStyler that Koin injects.
 */
package driver.machines.map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.fleet2.MachineWithPosition
import app.i18n.normalize
import app.machineimage.MachineImageLoader
import app.map.MapDrawableItem
import app.mapoverlay2.CellHandler
import app.mapoverlay2.CellHolder
import app.mapoverlay2.CellReadyListener
import app.mapping.hasValidId
import app.model.HighlightedText
import app.model.TextStyle
import app.model.TextStyler
import com.tortevio.vallevel.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MachineMapCellRenderer: CellHandler, KoinComponent
{
    private var listener: CellReadyListener? = null
    // Resolved lazily through Koin on first use. It applies the tag background colours and the
    // highlighted status text.
    private val repository by inject<TextStyler>()

    override fun registerListener(listener: CellReadyListener)
    {
        this.listener = listener
    }

    override fun holderFor(view: View): CellHolder
    {
        return MachineCellViewHolder(view)
    }

    override fun createCellView(context: Context, container: ViewGroup, mapDrawableItem: MapDrawableItem, isSelected: Boolean): View
    {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false, so the returned view is not yet added to the container.
        val view = inflater.inflate(R.layout.driver_light_machines_map_overlay_cell_layout, container, false)

        // A tag of any other type returns the bare inflated layout with its default contents.
        val mModel = mapDrawableItem.tag as? MachineWithPosition ?: return view

        val holder = MachineCellViewHolder(view)

        MachineImageLoader.loadMachineImage(context, holder.machineImageView, mModel)

        // Keeps only the non-empty fields, in this order. Manufacturer "A", no model and year
        // "2019" gives "A, 2019". If all three are null or empty, the description is used instead,
        // and an empty result hides the line.
        val details = mutableListOf<CharSequence>()
        mModel.manufacturer?.takeIf { it.isNotEmpty() }?.let { details.add(it) }
        mModel.model?.takeIf { it.isNotEmpty() }?.let { details.add(it) }
        mModel.productionYear?.takeIf { it.isNotEmpty() }?.let { details.add(it) }

        val detailsText = details.joinToString(", ")
            .ifEmpty { mModel.description ?: "" }
        if (detailsText.isNotEmpty())
        {
            holder.detailsTextView.text = detailsText
            holder.detailsTextView.isVisible = true
        }
        else
        {
            holder.detailsTextView.isVisible = false
        }

        // The tag background is applied before the visibility check, so it is set even when the
        // view ends up hidden.
        repository.updateView(
            view = holder.registrationNumberTextView,
            backgroundColorId = R.color.primary_tag_background_color,
        )
        if (mModel.registrationNumber?.isNotEmpty() == true)
        {
            holder.registrationNumberTextView.text = mModel.registrationNumber
            holder.registrationNumberTextView.isVisible = true
        }
        else
        {
            holder.registrationNumberTextView.isVisible = false
        }

        repository.updateView(
            view = holder.machineDescriptionTextView,
            backgroundColorId = R.color.secondary_tag_background_color,
        )
        // The description is hidden when it is empty, or when it equals the registration number
        // after trimming. For example, " AB1 " and "AB1" count as equal. A null registration
        // number never matches a non-empty description.
        if (mModel.description?.isNotEmpty() == true && !(mModel.description?.trim() == mModel.registrationNumber?.trim()))
        {
            holder.machineDescriptionTextView.text = mModel.description
            holder.machineDescriptionTextView.isVisible = true
        }
        else
        {
            holder.machineDescriptionTextView.isVisible = false
        }

        // hasValidId decides between the two localized status keys.
        if (mModel.hasValidId())
        {
            val driverName = mModel.driverName
            if (!driverName.isNullOrEmpty())
            {
                // The driver name is passed again as highlighted text, so only that part of the
                // full string is bold. The whole line uses the success colour.
                val prefix = normalize("driver_light_currently_checked_in") + ": "
                val fullText = prefix + driverName
                repository.updateTextView(
                    textView = holder.descriptionTextView,
                    type = TextStyle.subtext,
                    text = fullText,
                    highlightedTexts = listOf(HighlightedText(text = driverName, shouldBold = true)),
                    colorId = R.color.success_color,
                )
            }
            else
            {
                // Without a driver name, only plain localized text is set, with no call to the
                // styler.
                holder.descriptionTextView.text = normalize("driver_light_currently_checked_in")
            }
        }
        else
        {
            holder.descriptionTextView.text = normalize("driver_light_tap_to_check_in")
        }

        return view
    }

    override fun bindCell(holder: CellHolder, mapDrawableItem: MapDrawableItem)
    {
    }

    override fun onDragStarted()
    {
    }
}
