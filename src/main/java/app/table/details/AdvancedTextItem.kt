/*
 * A list row model that shows a title, an optional value, an optional leading icon and an optional
 * disclosure mark in a holder it creates itself. createViewHolder stores the context and holder
 * and wires up row clicks. bind then copies the public fields onto those views, so changing the
 * fields and calling bind() again refreshes the row. Clicks reach the listener only while
 * clickable is true.
 */
package app.table.details

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import com.tortevio.vallevel.R

class AdvancedTextItem(
    private val listener: ItemClickListener?
) : ListItemModel() {

    /**
     * This is set only in createViewHolder, and bind reads it to resolve colours.
     */
    lateinit var context: Context
    lateinit var advancedTextViewHolder: AdvancedTextViewHolder

    var titleText: String? = null
    var valueText: String? = null
    var iconResId: Int? = null
    var valueColorResId: Int? = null
    var maxLines: Int? = null
    var showDisclosure = false
    var disclosureIconResId: Int? = null

    var clickable = false

    fun bind() {
        // Returns without doing anything when no holder exists yet, so fields can be set before
        // the row is shown.
        if (!::advancedTextViewHolder.isInitialized) {
            return
        }

        advancedTextViewHolder.titleTextView.text = titleText

        // A null or empty value hides the value view entirely.
        if (valueText.isNullOrEmpty()) advancedTextViewHolder.valueTextView.visibility = View.GONE
        else {
            advancedTextViewHolder.valueTextView.text = valueText
            advancedTextViewHolder.valueTextView.visibility = View.VISIBLE

            // A null, zero or negative limit means no limit. For example, maxLines 2 clamps the
            // value to two lines, while 0 gives Int.MAX_VALUE.
            if (maxLines != null && maxLines!! > 0) {
                advancedTextViewHolder.valueTextView.maxLines = maxLines!!
            } else {
                advancedTextViewHolder.valueTextView.maxLines = Int.MAX_VALUE
            }

            // Falls back to the default value colour when no colour resource is set.
            advancedTextViewHolder.valueTextView.setTextColor(ContextCompat.getColor(context, valueColorResId ?: R.color.info_value_text_view_editable_color))
        }

        if (iconResId != null) {
            advancedTextViewHolder.iconImageView.setImageResource(iconResId!!)
            advancedTextViewHolder.iconContainerLayout.visibility = View.VISIBLE
        } else {
            advancedTextViewHolder.iconContainerLayout.visibility = View.GONE
        }

        if (showDisclosure) {
            // A custom disclosure icon replaces the standard indicator. Otherwise the standard
            // indicator's image depends on the inherited highlighted flag.
            if (disclosureIconResId != null) {
                advancedTextViewHolder.disclosureImageView.setImageResource(disclosureIconResId!!)
                advancedTextViewHolder.disclosureImageView.visibility = View.VISIBLE
                advancedTextViewHolder.disclosureIndicatorImageView.visibility = View.GONE
            } else {
                if (highlighted) {
                    advancedTextViewHolder.disclosureIndicatorImageView.setImageResource(R.drawable.icon_disclosure_standard_dark)
                } else {
                    advancedTextViewHolder.disclosureIndicatorImageView.setImageResource(R.drawable.icon_disclosure_standard)
                }
                advancedTextViewHolder.disclosureImageView.visibility = View.GONE
                advancedTextViewHolder.disclosureIndicatorImageView.visibility = View.VISIBLE
            }

            advancedTextViewHolder.disclosureContainerLayout.visibility = View.VISIBLE
        } else {
            advancedTextViewHolder.disclosureContainerLayout.visibility = View.GONE
        }
    }

    /**
     * Ignores the holder and position it is given and binds to the holder this item created
     * itself.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder, position: Int) {
        bind()
    }

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context
        advancedTextViewHolder = AdvancedTextViewHolder.create(context, parent)

        advancedTextViewHolder.parentLayout.setOnClickListener {
            // Passes this item, so the listener receives the model that owns the tapped row.
            onItemClicked(this, it)
        }

        return advancedTextViewHolder
    }

    private fun onItemClicked(item: AdvancedTextItem, view: View) {
        if (item.clickable) {
            listener?.onItemClick(item)
        }
    }
}
