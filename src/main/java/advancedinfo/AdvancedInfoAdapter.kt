/*
 * Describes one list row with up to two icon, label and value rows, and binds it into the holder
 * it creates itself. createViewHolder must run first, because it stores the context and holder
 * that bind reads later, and bindViews does nothing until then. bindViews shows or hides each view
 * according to whether its nullable field is set. It hides a row when both its texts are hidden,
 * shows the footer only when both rows are shown, and then sets the top row's vertical padding
 * from the inherited borderSide rounding.
 */
package advancedinfo

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tortevio.vallevel.R

import app.list.items.ListItemModel
import app.ui.rounding.RoundingType

class AdvancedInfoAdapter : ListItemModel() {

    var primaryIcon: Int? = null
    var primaryText: String? = null
    var secondaryIcon: Int? = null
    var secondaryText: String? = null
    var extraPrimaryText: String? = null
    var extraSecondaryText: String? = null
    /**
     * When secondaryText is null or empty, true shows "-" in the value view instead of hiding it,
     * which also keeps bottomRow visible.
     */
    var showDashWhenEmpty: Boolean = false
    var showExtraDashWhenEmpty: Boolean = false

    /**
     * Both are set only in createViewHolder, and context is assigned before the holder, so an
     * initialized holder implies an initialized context.
     */
    lateinit var context: Context
    lateinit var advancedInfoHolder: AdvancedInfoHolder

    init {
        dividerVisible = false
    }

    /**
     * Ignores the passed holder and position and rebinds the holder this instance created, so it
     * relies on createViewHolder having run on the same object.
     */
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        bindViews()
    }

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context
        this.advancedInfoHolder = AdvancedInfoHolder.Factory.create(context, parent)
        return this.advancedInfoHolder
    }

    fun bindViews() {
        // Fields may be set before any view exists; returning here avoids touching the
        // uninitialized lateinit holder.
        if (!::advancedInfoHolder.isInitialized)
            return

        if (primaryIcon != null) {
            advancedInfoHolder.icon.visibility = View.VISIBLE
            advancedInfoHolder.icon.setImageResource(primaryIcon!!)
        } else {
            advancedInfoHolder.icon.visibility = View.GONE
        }

        // An empty string is treated the same as null, so "" hides the label.
        if (primaryText != null && primaryText!!.length > 0) {
            advancedInfoHolder.label.visibility = View.VISIBLE
            advancedInfoHolder.label.text = primaryText
        } else {
            advancedInfoHolder.label.visibility = View.GONE
        }

        if (secondaryText != null && secondaryText!!.length > 0) {
            advancedInfoHolder.value.visibility = View.VISIBLE
            advancedInfoHolder.value.text = secondaryText
        } else if (showDashWhenEmpty) {
            advancedInfoHolder.value.visibility = View.VISIBLE
            advancedInfoHolder.value.text = "-"
        } else {
            advancedInfoHolder.value.visibility = View.GONE
        }

        // Reads the visibilities just set above, so this check must stay after the label and value
        // branches.
        if (advancedInfoHolder.label.visibility == View.GONE && advancedInfoHolder.value.visibility == View.GONE) {
            advancedInfoHolder.bottomRow.visibility = View.GONE
        } else {
            advancedInfoHolder.bottomRow.visibility = View.VISIBLE
        }

        if (secondaryIcon != null) {
            advancedInfoHolder.extraIcon.visibility = View.VISIBLE
            advancedInfoHolder.extraIcon.setImageResource(secondaryIcon!!)
        } else {
            advancedInfoHolder.extraIcon.visibility = View.GONE
        }

        if (extraPrimaryText != null && extraPrimaryText!!.length > 0) {
            advancedInfoHolder.extraLabel.visibility = View.VISIBLE
            advancedInfoHolder.extraLabel.text = extraPrimaryText
        } else {
            advancedInfoHolder.extraLabel.visibility = View.GONE
        }

        if (extraSecondaryText != null && extraSecondaryText!!.length > 0) {
            advancedInfoHolder.extraValue.visibility = View.VISIBLE
            advancedInfoHolder.extraValue.text = extraSecondaryText
        } else if (showExtraDashWhenEmpty) {
            advancedInfoHolder.extraValue.visibility = View.VISIBLE
            advancedInfoHolder.extraValue.text = "-"
        } else {
            advancedInfoHolder.extraValue.visibility = View.GONE
        }

        if (advancedInfoHolder.extraLabel.visibility == View.GONE && advancedInfoHolder.extraValue.visibility == View.GONE) {
            advancedInfoHolder.extraRow.visibility = View.GONE
        } else {
            advancedInfoHolder.extraRow.visibility = View.VISIBLE
        }

        // The footer appears only when both rows are visible, for example a shown label plus a
        // shown extra value; if either row is gone, the footer is hidden.
        if (advancedInfoHolder.bottomRow.visibility == View.VISIBLE && advancedInfoHolder.extraRow.visibility == View.VISIBLE) {
            advancedInfoHolder.footer.visibility = View.VISIBLE
        } else {
            advancedInfoHolder.footer.visibility = View.GONE
        }

        // padding ends up as the top padding and smallPadding as the bottom padding; they start as
        // the combined and normal margins.
        var padding = context.resources.getDimension(R.dimen.table_details_advanced_info_cell_combined_vertical_margin).toInt()
        var smallPadding = context.resources.getDimension(R.dimen.table_details_advanced_info_cell_normal_vertical_margin).toInt()
        val rounding = borderSide
        if (rounding != null) {
            // Results: no gives combined margins on both sides, all gives normal on both, top
            // gives a normal top and a combined bottom, and bottom keeps a combined top and a
            // normal bottom.
            when (rounding) {
                RoundingType.no -> smallPadding = padding
                RoundingType.all -> padding = smallPadding
                RoundingType.top -> run {
                    // top rounding swaps the top and bottom margins
                    val previous = smallPadding
                    smallPadding = padding
                    padding = previous
                }
                RoundingType.bottom -> {}
            }
        } else {
            padding = smallPadding
        }
        // Only the vertical padding changes; the existing start and end values are passed back as
        // they are.
        advancedInfoHolder.topRow.setPadding(advancedInfoHolder.topRow.paddingStart, padding, advancedInfoHolder.topRow.paddingEnd, smallPadding)
    }
}
